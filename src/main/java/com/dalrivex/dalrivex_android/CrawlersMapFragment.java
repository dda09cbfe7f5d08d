package com.dalrivex.dalrivex_android;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows the user's crawl stops and the other people's positions on a map, and redraws both
 * whenever PersonLocationManager notifies.
 */
public class CrawlersMapFragment extends Fragment implements Observer {
	
	private GoogleMap map;
	private MyCrawlLocationManager crawlLocationManager;
	private UserManager userManager;
	private View rootView;
	private PersonLocationManager personLocationManager;
	private LatLngBounds.Builder boundsBuilder;
	public static final String ITEM_NAME = "itemName";
	public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    private ArrayList<PersonLocation> personLocations = new ArrayList<PersonLocation>();
	/**
	 * Index i here belongs to personLocations.get(i); findAlias removes the blue marker at the
	 * same index as the match.
	 */
	private ArrayList<Marker> markerList = new ArrayList<Marker>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		this.userManager = UserManager.getInstance();
		this.crawlLocationManager = MyCrawlLocationManager.getInstance();
		this.personLocationManager = PersonLocationManager.getInstance();
		this.personLocationManager.addObserver(this);

        rootView = inflater.inflate(R.layout.fragment_crawlers_map, container, false);
		
        // check if user has a crawl key, show a prompt to find a crawl if not
		if (this.userManager.getUser().getCrawlKeyId() != 0) {
			// user has key, show their crawl
			LinearLayout no_data = (LinearLayout) rootView.findViewById(R.id.noCrawlMapData);
			no_data.setVisibility(View.GONE);

			LinearLayout crawl_data = (LinearLayout) rootView.findViewById(R.id.crawlMapData);
			crawl_data.setVisibility(View.VISIBLE);
			
		    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.crawlersMap);
	
	        // Only a fresh start marks the map fragment retained; on a restore too,
	        // setUpMapIfNeeded takes the map from the fragment and sets it up for this view.
	        // Cleared so onMapLoaded does not fit the camera to an earlier crawl before
	        // populateCrawlLocations builds new bounds.
	        this.boundsBuilder = null;
	        if (savedInstanceState == null) {
	            mapFragment.setRetainInstance(true);
	        }
			setUpMapIfNeeded();
			// The search menu is offered only when the user has a crawl key.
			setHasOptionsMenu(true);
		} else {	
	        // user does not have key
			// show prompt to go to find a crawl
			LinearLayout crawl_data = (LinearLayout) rootView.findViewById(R.id.crawlMapData);
			crawl_data.setVisibility(View.GONE);

			LinearLayout no_data = (LinearLayout) rootView.findViewById(R.id.noCrawlMapData);
			no_data.setVisibility(View.VISIBLE);

			// Make whole view of how to find a crawl clickable
			LinearLayout findCrawlLayout = (LinearLayout) rootView.findViewById(R.id.findCrawlLayout);
			// The cast requires the hosting activity to be MainActivity.
			findCrawlLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick (View view) {
					((MainActivity) getActivity()).SelectItem(1);
				}
			});
	
		} 
        return rootView;
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.map, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returning true consumes the search action; false leaves other items to other handlers.
		if (item.getItemId() == R.id.action_search) {
			// Set up dialog box for asking which person to look for
	        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            TextView title = new TextView(getActivity());
            title.setText("Who are you looking for?");
            title.setGravity(Gravity.CENTER);
            title.setTextSize(22);
            title.setPadding(5, 5, 5, 5);
            alert.setCustomTitle(title);
	
	        final EditText input = new EditText(getActivity());
	        input.setGravity(Gravity.CENTER);
	        alert.setView(input);
	        
	        // Respond to "Ok" button click
	        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	  		public void onClick(DialogInterface dialog, int whichButton) {
	  			String alias = input.getText().toString();
	  			// findAlias matches by case-insensitive substring, so an empty entry matches every
	  			// alias.
	  			findAlias(alias);
	  		  }
	  		});
	  		
	  		// Respond to "Cancel" button click
	  		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	  		  public void onClick(DialogInterface dialog, int whichButton) {
	            // Canceled.
	  		  }
	  		});
	
	  		alert.show();
			return true;
		}
		else {
			return false;
		}
	}

 	@Override
	public void onStart() {
 		// Runs after onCreateView, so on a first start setUpMap has already run and the call in
 		// onResume finds map set and does nothing.
 		map = ((MapFragment) getFragmentManager().findFragmentById(
                R.id.crawlersMap)).getMap();
 		super.onStart();
	}
 	
    @Override
    public void onResume() {
    	if (personLocationManager == null) {
    		personLocationManager = PersonLocationManager.getInstance();
    	}
    	personLocationManager.addObserver(this);
		// Observable.addObserver ignores an observer that is already registered, so repeated calls
		// register it once.
		personLocationManager.addObserver(this);
		super.onResume();		
	    setUpMapIfNeeded();
		
    }
    
    @Override
    public void onPause() {
    	// Stops updates while paused; onResume registers again.
    	personLocationManager.deleteObserver(this);
    	super.onPause();
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        
    	MapFragment f = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.crawlersMap);
        // Removes the layout's MapFragment so the next inflate starts without it; skipped if the
        // activity is finishing or the fragment is gone. The view may go after the state is saved,
        // as on a rotation.
        if (!getActivity().isFinishing()&& f != null) {
            getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

	@Override
	public void update(Observable observable, Object data) {
		// The crawl stops and the person markers are redrawn with the new positions.
		populateCrawlLocations();
		populatePersonLocations();
		
	}
	
	/**
	 * Every alias that matches gets a purple marker and loses its blue one. No match, or no person
	 * list, shows a toast.
	 */
	private void findAlias(String alias) {
		
		if (personLocations != null) {
			
			boolean found = false;
			
			for (int i = 0; i < personLocations.size(); i++) {
				
				PersonLocation loc = personLocations.get(i);
				
				// Search for name
				if (loc.getAlias().toLowerCase().contains(alias.toLowerCase())) {
						
					// Add new purple marker
					this.map.addMarker(
						new MarkerOptions()
						.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
						.title(loc.getAlias())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_locate_person_purple))
					).showInfoWindow();
						
					// The camera moves for each match at zoom 12, so with several matches the view
					// ends on the last one.
					this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 12));
					
					// remove old blue marker
					Marker marker = markerList.get(i);
					marker.remove();
					found = true;
				}
			}
			if (found == false) {
				Toast.makeText(getActivity(), "Could not locate " + alias, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(getActivity(), "Could not locate " + alias, Toast.LENGTH_LONG).show();
		}

	}
    
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.crawlersMap))
                                .getMap();
            // Check if we were successful in obtaining the map.
            if (map != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // Show current location
    	map.setMyLocationEnabled(true);
        // Enable compass
    	map.getUiSettings().setCompassEnabled(true);
    	
    	// The camera is fitted only once the map has loaded. boundsBuilder is set only after
    	// populateCrawlLocations has read a non-null list.
    	map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				if(boundsBuilder != null){
				// Fit the crawl bounds with custom padding; a crawl without stops has no bounds
				try {
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				}
			}});
        
        //Zoom in
        map.animateCamera(CameraUpdateFactory.zoomIn());
        
        // place the map points
        populateCrawlLocations();
        populatePersonLocations();
    }


    private void populateCrawlLocations() {
    	
    	ArrayList<CrawlLocation> crawlLocations = crawlLocationManager.getCrawlLocations();
    	
    	// The map is drawn afresh: the stops here, then the people in populatePersonLocations.
    	map.clear();
    	if (crawlLocations != null) {
    		// A fresh builder per call, so the bounds cover only the current stops.
    		this.boundsBuilder = LatLngBounds.builder();
    		for (int i = 0 ; i < crawlLocations.size() ; i++) {
    			CrawlLocation crawlLoc = crawlLocations.get(i);
    			LatLng latLng = new LatLng(crawlLoc.getLatitude(), crawlLoc.getLongitude());
    			boundsBuilder.include(latLng);
    			// First stop green, last red, others orange. A single stop is index 0, so it is
    			// green and gets no line.
    			if (i == 0) {
	    			// Add a green marker for first location
	    			map.addMarker(
						new MarkerOptions()
						.position(latLng)
						.title(crawlLoc.getName())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_green))
	    			);
    			}
    			else if (i == crawlLocations.size() - 1) {
	    			// Add a red marker for last location
    					map.addMarker(
						new MarkerOptions()
						.position(latLng)
						.title(crawlLoc.getName())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_red))
	    			);
    			}
    			else {
	    			// Add a orange marker
    					map.addMarker(
						new MarkerOptions()
						.position(latLng)
						.title(crawlLoc.getName())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange))
	    			);
	    		}
    			
    			// Draw a line from this stop to next stop
    			if (i < crawlLocations.size() - 1) {
    				// Stop i joins stop i+1, so n stops give n-1 line segments.
    				CrawlLocation nextCrawlLoc = crawlLocations.get(i+1);
    				LatLng nextLatLon = new LatLng(nextCrawlLoc.getLatitude(), nextCrawlLoc.getLongitude());
    				map.addPolyline(new PolylineOptions()
    			     		.add(latLng, nextLatLon)
    			     		.width(5)
    			     		);
    			}
    		}	    		
    		
    	}
    	
    	
    }
    
    private void populatePersonLocations() {
    	
		personLocations = personLocationManager.getPersonLocations();
		
    	// Old blue markers go before the list is rebuilt, keeping markerList in step with
    	// personLocations.
    	if (markerList != null) {
    		for (int i=0; i< markerList.size(); i++) {
    			Marker marker = markerList.get(i);
    			marker.remove();
    		}
    		markerList = null;
    	}

		if (personLocations != null) {
	    	// When personLocations is null, markerList stays null; findAlias checks
	    	// personLocations first.
	    	markerList = new ArrayList<Marker>();
			for (int i = 0 ; i < personLocations.size() ; i++) {
				
				PersonLocation loc = personLocations.get(i);

				// add new blue marker
				Marker marker = this.map.addMarker(new MarkerOptions()
					.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
					.title(loc.getAlias())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_action_locate_person_blue))
				);
				
				markerList.add(marker);
			}
		}	    		
    }
}
