/*
 * Shows the crawls held by FindCrawlManager in an expandable list, or a clickable prompt when
 * there are none. When the manager has no list yet, a loading dialog is shown and a fetch is
 * requested. The manager's notification then reaches update, which rebuilds the list and dismisses
 * the dialog. The fragment observes the manager from view creation until onPause, and again from
 * onResume. Its options menu adds a key item that calls the activity's askForKey.
 */
package com.dalrivex.dalrivex_android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists nearby crawls from FindCrawlManager, or shows a prompt to create one when there is none.
 */
public class FindCrawlFragment extends Fragment implements Observer {
	
	private FindCrawlManager findCrawlManager;
	private View rootView;
	private ProgressDialog dialog;
	public static final String ITEM_NAME = "itemName";
	public static final String IMAGE_RESOURCE_ID = "iconResourceID";
	/**
	 * Starts at 0, so expanding group 3 first collapses group 0 (a no-op if it is closed) and then
	 * records 3.
	 */
	private int lastExpandedGroupPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_crawl_drawer_list, container, false);
        this.findCrawlManager = FindCrawlManager.getInstance();
        findCrawlManager.addObserver(this);

		// Null until the manager has parsed a first response; a failed fetch still notifies, so
		// update dismisses the dialog and shows the prompt.
		if (findCrawlManager.getCrawlList() == null) {
			// Show loading dialog
			dialog = new ProgressDialog(getActivity());		
			dialog.setMessage("Loading...");
			// Not cancelable, so only the dismiss in update removes it.
			dialog.setCancelable(false);
			dialog.setInverseBackgroundForced(false);
			dialog.show();

			// Force a fetch if crawl info is not yet obtained
			findCrawlManager.requestUpdate();
		}
		else {
			// Else crawl info is already available
			updateCrawlList();
		}
		
		// Add the menu options
        setHasOptionsMenu(true);
        return rootView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.find, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_key) {
			((MainActivity)getActivity()).askForKey();
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onResume() {
		// java.util.Observable ignores an observer already added, so this does not double the
		// registration made in onCreateView.
		findCrawlManager.addObserver(this);
		super.onResume();

	}
	
	@Override
	public void onPause() {
		// Notifications while paused are missed, and onResume does not rebuild the list, so the
		// screen keeps the last list until the next notification.
		findCrawlManager.deleteObserver(this);
		super.onPause();
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		// Update the summary list
		updateCrawlList();
		// Null when the list was already there at view creation.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Each call sets a new expand listener and a new adapter over the copy getCrawlList returns,
	 * so the adapter shows a snapshot.
	 */
	public void updateCrawlList() {
		
		LinearLayout outCrawl = (LinearLayout) rootView.findViewById(R.id.outCrawlData);
		final ExpandableListView listCrawl = (ExpandableListView) rootView.findViewById(R.id.expandableCrawlList);
		
	    // Keep only one group expanded at a time
		listCrawl.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	        @Override
	        public void onGroupExpand(int groupPosition) {
	            if(groupPosition != lastExpandedGroupPosition){
	            	listCrawl.collapseGroup(lastExpandedGroupPosition);
	            }
	            lastExpandedGroupPosition = groupPosition;
	        }
	    });
	    
		ArrayList<Crawl> crawlInfoList = findCrawlManager.getCrawlList();
		// No list, or an empty one, shows the create prompt.
		if (crawlInfoList != null && !crawlInfoList.isEmpty()) {
			outCrawl.setVisibility(View.GONE);
			listCrawl.setVisibility(View.VISIBLE);
			listCrawl.setClickable(true);
			
			CrawlAdapter adapter = new CrawlAdapter(this.rootView.getContext(), crawlInfoList );
			adapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
			listCrawl.setAdapter(adapter);
		}
		else {
			listCrawl.setVisibility(View.GONE);
			outCrawl.setVisibility(View.VISIBLE);

			// Make whole view of how to create a new crawl clickable
			LinearLayout startCrawlLayout =  (LinearLayout) rootView.findViewById(R.id.startCrawlLayout);
			startCrawlLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick (View view) {
					((MainActivity) getActivity()).SelectItem(2);
				}
			});
		}
	}
}
