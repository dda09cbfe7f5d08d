/*
 * Hosts a navigation drawer of seven entries and swaps the fragment in the content frame when one
 * is picked, keeping the action bar title and icon in step with the drawer's open or closed state.
 * onCreate builds the drawer list, wires the toggle and, on first launch, opens "My Crawl" when
 * the user has a nonzero crawl key and "Find a Crawl" otherwise. askForKey collects a numeric key,
 * which checkKey validates before asking the user manager to join that crawl. onSendComplete
 * parses a returned user into the application and shows the first page again. currentPos lets
 * SelectItem skip rebuilding the fragment already shown.
 */
package com.dalrivex.dalrivex_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements SendDataListener 
{
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	// nav drawer title
	private CharSequence mDrawerTitle;
	// used to store app title
	private CharSequence mTitle;
	// slide menu items
	List<DrawerItem> dataList;

	private ActionBarDrawerToggle mDrawerToggle;

	// custom drawer adapter
	CustomDrawerAdapter adapter;
	
	private String settingsUrl = "http://crawlapp.example/api/CrawlUserSettings/"; 
	private UserManager userManager;
	/**
	 * Icon shown in the action bar while the drawer is closed; it follows the selected entry
	 * through setIcon, while mDrawerDrawable is shown while the drawer is open.
	 */
	private int mDrawable;
	private int mDrawerDrawable;
	/**
	 * Index of the drawer entry whose fragment is in the content frame. It is set to -1 on a fresh
	 * launch so the first SelectItem always builds a fragment; on recreation from saved state it
	 * keeps its default of 0.
	 */
	private int currentPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Get user manager instance
        userManager = UserManager.getInstance();

        // Initialize local Arraylists
        dataList = new ArrayList<DrawerItem>();

        // Both titles start as the activity title; setTitle later changes only mTitle, so the open
        // drawer keeps showing the activity title.
        mTitle = mDrawerTitle = getTitle();
        mDrawerDrawable = R.drawable.ic_launcher_dalrivex;
        mDrawable = R.drawable.ic_launcher_dalrivex;
        
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set drawer shadow
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Add drawer items
       
        dataList.add(new DrawerItem("My Crawl", R.drawable.ic_dalrivex_orange));
        // The order of these entries fixes their indexes 0 to 6, which must match the cases in
        // SelectItem and setIcon.
        dataList.add(new DrawerItem("Find a Crawl", R.drawable.ic_action));
        dataList.add(new DrawerItem("Start a Crawl", R.drawable.ic_action_create_map));
        dataList.add(new DrawerItem("Crawlers Map", R.drawable.ic_action_globe));
        dataList.add(new DrawerItem("Chat", R.drawable.ic_action_chat));
        dataList.add(new DrawerItem("Challenges", R.drawable.ic_action_puzzle));
        dataList.add(new DrawerItem("Settings", R.drawable.ic_action_settings));

        adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item, dataList);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        

        // Ties the home button to the drawer: when the drawer closes, the selected page's title
        // and icon come back, and when it opens, the activity title and launcher icon are shown.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) 
        {
        	/** Called when a drawer has settled in a completely closed state */
        	public void onDrawerClosed(View view) 
        	{
        		getActionBar().setTitle(mTitle);
	            getActionBar().setIcon(mDrawable);
	            // calling onPrepareOptionsMenu() to show action bar icons
	            invalidateOptionsMenu();
        	}
        	/** Called when a drawer has settled in a completely open state. */
        	public void onDrawerOpened(View drawerView) 
        	{
            	getActionBar().setTitle(mDrawerTitle);
            	getActionBar().setIcon(mDrawerDrawable);
	            // calling onPrepareOptionsMenu() to hide action bar icons
	            invalidateOptionsMenu();
        	}
    	};

    	// Without this registration the toggle's open and close callbacks, and its indicator
    	// animation, would never run.
    	mDrawerLayout.setDrawerListener(mDrawerToggle);

        if (savedInstanceState == null) 
        { 
        	// on launch, check if user has a crawlkey, if yes, go to user crawl screen, otherwise, go to find a crawl
        	currentPos = -1;
        	User user = userManager.getUser();
        	// A null user or a crawl key id of 0 counts as no joined crawl, so index 1 is opened;
        	// any other key id opens index 0.
        	if(user == null || user.getCrawlKeyId() == 0)
        	{
				// Doesn't have a crawl key, open find a crawl page
				SelectItem(1);
        	}
        	else
        	{
        		// has a crawl key, open user's crawl page
				SelectItem(0);
        	}

        }
    }
    
    @Override
	public void onDestroy()
	{
        MapFragment f;
        // Both map fragments are removed by id; a commit can throw once the activity state has
        // been saved, so each exception is printed and teardown still reaches super.onDestroy.
        f = (MapFragment) getFragmentManager().findFragmentById(R.id.map); //Get the map from the fragment
    	if(f != null)
        {
	        try
	        {
	        	getFragmentManager().beginTransaction().remove(f).commit(); //Remove the map fragment
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
        }
    	
    	f = (MapFragment) getFragmentManager().findFragmentById(R.id.crawlersMap);
    	if(f != null)
        {
    		try
    		{
    			getFragmentManager().beginTransaction().remove(f).commit(); //Remove the map fragment
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
        }

        super.onDestroy();
	} 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        return super.onCreateOptionsMenu(menu);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
            // The tapped row's index goes straight to SelectItem, so it is also the index into
            // dataList.
            SelectItem(position);
        }
    }

	/**
	 * Builds a fragment only when the index differs from the one shown, passing the entry's name
	 * and icon id under "itemName" and "iconResourceID". The checked row, title, icon and drawer
	 * closing run on every call: tapping "Chat" twice skips the transaction the second time but
	 * still closes the drawer.
	 */
	public void SelectItem(int position) 
	{	
		if(position != currentPos)
		{	
			Fragment fragment = null;
			Bundle args = new Bundle();
			
			// position 0 is user's crawl page
    	    switch (position) {
	    		case 0:
	    			fragment = new MyCrawlsFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 1: 
	    			fragment = new FindCrawlFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 2: 
	    			fragment = new StartCrawlFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 3: 
	    			fragment = new CrawlersMapFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 4: 
	    			fragment = new ChatFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 5: 
	    			fragment = new ChallengesFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		case 6: 
	    			fragment = new SettingsFragment();
	    			args.putString("itemName", dataList.get(position).getItemName());
		    		args.putInt("iconResourceID", dataList.get(position).getImgResID());
	    			break;
	    		default:
	            	break;
    	    }
		    fragment.setArguments(args);
		    FragmentManager frgManager = getFragmentManager();
		    // replace drops whatever fragment was in the content frame before adding the new one.
		    frgManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
		    currentPos = position;
		}
	    // update selected item and title, then close the drawer
		mDrawerList.setItemChecked(position, true);
		// Goes through the setTitle override below, which also stores the title in mTitle for
		// onDrawerClosed.
		setTitle(dataList.get(position).getItemName());
		
		// setIcon must run before the next line so the action bar gets the icon of the new index,
		// not the old one.
		setIcon(position);
		getActionBar().setIcon(mDrawable);
		
	    mDrawerLayout.closeDrawer(mDrawerList);
	}

    @Override
    public void setTitle(CharSequence title) 
    {
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }
    
    /**
     * Maps a drawer index to the same icon resource its entry uses in dataList; an index outside 0
     * to 6 leaves mDrawable unchanged.
     */
    public void setIcon(int position)
    {
    	switch(position)
    	{
    		case 0:
    			this.mDrawable = R.drawable.ic_dalrivex_orange;
    			break;
    		case 1: 
    			this.mDrawable = R.drawable.ic_action;
    			break;
    		case 2: 
    			this.mDrawable = R.drawable.ic_action_create_map;
    			break;
    		case 3: 
    			this.mDrawable = R.drawable.ic_action_globe;
    			break;
    		case 4: 
    			this.mDrawable = R.drawable.ic_action_chat;
    			break;
    		case 5: 
    			this.mDrawable = R.drawable.ic_action_puzzle;
    			break;
    		case 6: 
    			this.mDrawable = R.drawable.ic_action_settings;
    			break;
	    	default:
	            break;
    	}
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) 
    {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return mDrawerToggle.onOptionsItemSelected(item);
    }

	/**
	 * Shows a dialog with a centred title and a numeric field, and raises the soft keyboard when
	 * the field's focus changes.
	 */
	public void askForKey()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder (this);
		TextView title = new TextView(this);
        title.setText("Enter Private Crawl Key");
        
        title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        title.setTextSize(22);
        title.setPadding(5, 5, 5, 5);
        
        alert.setCustomTitle(title);
		final EditText input = new EditText(this);
		// The default DigitsKeyListener accepts only the digits 0 to 9, with no sign or decimal
		// point.
		input.setKeyListener(new DigitsKeyListener());
		input.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
		alert.setView(input);
		
		input.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Posting defers the keyboard request until the field has been laid out in the
				// dialog's window.
				input.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input,InputMethodManager.SHOW_IMPLICIT);
                    }
                });
				
			}
        	
        });
		input.requestFocus();

		// Ok hands the raw text to checkKey; Cancel closes the dialog with no further effect.
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int whichButton) 
		{ 
			String key = input.getText().toString();
			checkKey(key);
		}
		});
		
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int whichButton) 
		{
			// Canceled.
		}
		});
		
		alert.show();
	}
	
	/**
	 * An empty field or a number beyond int range throws NumberFormatException and shows the
	 * digits toast; "0" shows the positive toast; "42" joins crawl 42 and opens index 0.
	 */
	private void checkKey(String key)
	{
		// validate crawl key is valid
		try
		{
			int crawlKey = Integer.parseInt(key);
			if(crawlKey > 0)
			{
				userManager.joinCrawl(crawlKey);
				this.SelectItem(0);
			}
			else
			{
				Toast.makeText(this, "Key must be positive", Toast.LENGTH_LONG).show();
			}
		}
		catch(NumberFormatException e)
		{
			Toast.makeText(this, "Keys only contain numbers", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses the reply as a JSON object and maps it onto User with Gson, stores it in the
	 * application, clears the cached crawl locations, asks for them again and opens index 0.
	 * Malformed JSON ends in the failure toast.
	 */
	@Override
	public void onSendComplete(String data)
	{
		try
		{
			Gson gson = new Gson(); // convert string to json object
	         JSONObject userJson = new JSONObject(data);
	         User user = gson.fromJson(userJson.toString(), User.class);
	         ((DalriVexApp) this.getApplication()).setUser(user);
	         ((DalriVexApp) this.getApplication()).setCrawlsLocations(null);
	         ((DalriVexApp) this.getApplication()).updateMyCrawlLocations();
	         this.SelectItem(0);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			onSendFailure(e.getMessage());
		}
	}

	@Override
	public void onSendFailure(String msg)
	{
		// The toast text is fixed; msg is not shown.
		Toast.makeText(this.getApplication(), "Could not join crawl with given key", Toast.LENGTH_LONG).show();	
	}
}
