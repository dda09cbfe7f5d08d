/*
 * Shows the user's current crawl: either a details panel or a "no crawl" panel, plus a map with a
 * marker for each stop and route lines between them, above a list of the stops. While resumed it
 * observes the MyCrawlsManager and MyCrawlLocationManager singletons, and each notification
 * redraws the details and, when locations exist, the map. The map comes from the MapFragment with
 * id R.id.map. setUpMapIfNeeded sets it up once a map object is available, and the first map draw
 * waits for the map's load callback. The invite action in the options menu is offered only while a
 * crawl is shown.
 */
package com.dalrivex.dalrivex_android;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MyCrawlsFragment extends Fragment implements Observer {
    public static final String ITEM_NAME = "itemName";
    public static final String IMAGE_RESOURCE_ID = "iconResourceID";

    private View rootView;
    private GoogleMap map;
    private MyCrawlsManager crawlManager;
    private MyCrawlLocationManager crawlLocationManager;
    private ProgressDialog dialog;
    /**
     * Replaced with a fresh builder on every refreshMap, so the camera bounds cover only the stops
     * of the latest draw.
     */
    private LatLngBounds.Builder boundsBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_crawls, container,
                false);

        // Shared singletons; these same instances are observed in onResume and released in
        // onPause.
        crawlManager = MyCrawlsManager.getInstance();
        crawlLocationManager = MyCrawlLocationManager.getInstance();

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // a restored view takes over the retained map in setUpMapIfNeeded and sets it up for itself
        if(savedInstanceState == null) {
            // Only on first creation, so the map fragment is kept across configuration changes
            // instead of being rebuilt.
            mapFragment.setRetainInstance(true);
        }

        // The map may not be ready yet, in which case map stays null and onResume tries again.
        setUpMapIfNeeded();

        return rootView;
    }


    @Override
    public void onStart(){
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Taking the map here, before onResume, means the later setUpMapIfNeeded finds map already
        // set and does not run setUpMap again.
        map = fm.getMap();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Observers are registered only between onResume and onPause, so notifications are never
        // applied to a paused view.
        crawlManager.addObserver(this);
        crawlLocationManager.addObserver(this);
        super.onResume();
        setUpMapIfNeeded();
    }

    @Override
    public void onPause() {
        crawlManager.deleteObserver(this);
        crawlLocationManager.deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Drops the nested map fragment when this view goes away while the activity stays;
        // commitAllowingStateLoss lets the removal run even after the activity state has been
        // saved.
        if (f != null && !getActivity().isFinishing())
            getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.invite, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true only for the invite item; any other id returns false and is left to other
     * handlers.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.action_invite:
                sendInvite();
                handled = true;
                break;
        }
        return handled;
    }


    @Override
    public void update(Observable observable, Object data) {
        // Any progress dialog is hidden once fresh data arrives, whether or not a crawl was found.
        if(dialog != null){
            dialog.hide();
        }

        // Runs even when the crawl is null, so the view switches to the "no crawl" panel.
        refreshCrawlInfo();

        // The map is redrawn only when the location manager holds a list.
        if(crawlLocationManager.getCrawlLocations() != null) {
            refreshMap();
        }
    }

    private void setUpMapIfNeeded() {
            // Do a null check to confirm that we have not already instantiated the map.
            if (map == null) {
                // Try to obtain the map from the MapFragment
                map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                        .getMap();
                // Check if we were successful in obtaining the map.
                if (map != null) {
                    // Runs once per map instance, because later calls find map non-null and skip
                    // this branch.
                    setUpMap();
                }
            }
        }

    private void setUpMap() {
        map.setMyLocationEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.animateCamera(CameraUpdateFactory.zoomIn());

        refreshCrawlInfo();

        // The first draw waits for the map to load, since moving the camera to LatLngBounds before
        // the map has been laid out throws IllegalStateException.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                refreshMap();
            }
        });
    }

    private void sendInvite() {
        // The crawl id serves as the join key in both lines; getCrawl() must be non-null here, and
        // the menu holding this action is enabled only in the crawl branch of refreshCrawlInfo.
        String smsBody = "You are invited to join a new DalriVex event! \n\n For iPhone: http://crawl-app.example/api/join/?crawlkeyid=" + Integer.toString(crawlManager.getCrawl().getCrawlId());
        smsBody += "\n\nFor Android enter crawl key: " + Integer.toString(crawlManager.getCrawl().getCrawlId());
        smsBody += "\n\nDon't have DalriVex? Download at http://crawl-app.example/download";

        // An "sms:" URI with no number opens the messaging app with no recipient, and the sms_body
        // extra fills in the message text.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        sendIntent.putExtra("sms_body", smsBody);
        startActivity(sendIntent);

    }

    /**
     * Switches between the crawl-details panel and the "no crawl" panel, fills every field from
     * the current Crawl, and reattaches the click handlers each time it runs.
     */
    public void refreshCrawlInfo(){
        Crawl crawl =  crawlManager.getCrawl();
        if(crawl != null){
            LinearLayout hide = (LinearLayout) rootView.findViewById(R.id.noCrawlData);
            hide.setVisibility(View.GONE);
            LinearLayout show = (LinearLayout) rootView.findViewById(R.id.crawlData);
            show.setVisibility(View.VISIBLE);

            ImageView crawlImg = (ImageView) rootView.findViewById(R.id.crawlImg);
            ImageView lock = (ImageView) rootView.findViewById(R.id.img_lock);
            TextView name = (TextView) rootView.findViewById(R.id.crawlName);
            TextView active = (TextView) rootView.findViewById(R.id.activeCrawlers);
            TextView numPubs = (TextView) rootView.findViewById(R.id.numPubs);
            TextView crawlKey = (TextView) rootView.findViewById(R.id.crawlKey);
            TextView startTime = (TextView) rootView.findViewById(R.id.startTime);
            TextView crawlDate = (TextView) rootView.findViewById(R.id.crawlDate);
            TextView location = (TextView) rootView.findViewById(R.id.crawlLoc);
            TextView theme = (TextView) rootView.findViewById(R.id.crawlTheme);
            TextView creator = (TextView) rootView.findViewById(R.id.crawlCreator);
            TextView paid = (TextView) rootView.findViewById(R.id.crawlPaid);

            //Dynamic Sizing
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // Width in dp: for example 720 px at density 2.0 gives 360 dp and keeps the horizontal
            // button row, while 480 px at density 1.5 gives 320 dp and stacks the buttons
            // vertically.
            float dpWidth = dm.widthPixels / dm.density;
            if(dpWidth < 360) {
                LinearLayout buttonLayout = (LinearLayout) rootView.findViewById(R.id.buttonLayout);
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            }

            LinearLayout chatLayout = (LinearLayout) rootView.findViewById(R.id.chatLayout);
            // The chat, find and leave tiles navigate through MainActivity.SelectItem with indices
            // 4 and 3, and leave calls leaveCrawl.
            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).SelectItem(4);
                }
            });

            LinearLayout findLayout = (LinearLayout) rootView.findViewById(R.id.findLayout);
            findLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).SelectItem(3);
                }
            });

            LinearLayout leaveLayout = (LinearLayout) rootView.findViewById(R.id.leaveCrawlLayout);
            leaveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveCrawl();
                }
            });

            //setup crawl data
            if(crawlImg != null) {
                // ConvertToImage returns null when the data can't be decoded, which leaves the
                // image view empty.
                Bitmap myBitmap = ConvertToImage(crawl.getImageData());
                crawlImg.setImageBitmap(myBitmap);
            }
            if(lock != null){
                if (crawl.getIsPrivate()){
                    lock.setVisibility(View.VISIBLE);
                }
                else{
                    lock.setVisibility(View.GONE);
                }
            }
            name.setText(crawl.getName());
            active.setText(Integer.toString(crawl.getActiveCrawlerCount()));
            numPubs.setText(Integer.toString(crawl.getBarCount()));
            crawlKey.setText(Integer.toString(crawl.getCrawlId()));
            location.setText(crawl.getLocationName());
            TimeDateParser parseTime = new TimeDateParser(crawl.getStartTime());
            startTime.setText(parseTime.getTimeString());
            // A comma is appended after the date string.
            crawlDate.setText(parseTime.getDateString()+",");
            // A null, empty or single-space theme all show "No theme".
            if(crawl.getTheme() == null || crawl.getTheme().equals("") || crawl.getTheme().equals(" ")){
                theme.setText("No theme");
            }
            else{
                theme.setVisibility(View.VISIBLE);
                ImageView themeIcon = (ImageView) rootView.findViewById(R.id.img_theme);
                themeIcon.setVisibility(View.VISIBLE);
                theme.setText(crawl.getTheme());
            }
            if(crawl.getOrganizer() != null){
                creator.setText("by "+crawl.getOrganizer());
            }
            else{
                creator.setText("by Anonymous");
            }
            // The paid view only gates this block; the registration section is shown or hidden by
            // the crawl's paid flag.
            if(paid != null){
                if(crawl.getIsPaidEvent()){
                    LinearLayout registrationLayout= (LinearLayout) rootView.findViewById(R.id.registrationLayout);
                    registrationLayout.setVisibility(View.VISIBLE);
                }
                else{
                    LinearLayout registrationLayout= (LinearLayout) rootView.findViewById(R.id.registrationLayout);
                    registrationLayout.setVisibility(View.GONE);
                }
            }

            // Turns on the invite menu only while a crawl is shown; the other branch turns it off.
            setHasOptionsMenu(true);
        }
        else{
            LinearLayout hide = (LinearLayout) rootView.findViewById(R.id.crawlData);
            hide.setVisibility(View.GONE);
            LinearLayout show = (LinearLayout) rootView.findViewById(R.id.noCrawlData);
            show.setVisibility(View.VISIBLE);

            LinearLayout startCrawlLayout = (LinearLayout) rootView.findViewById(R.id.startCrawlLayout);
            startCrawlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).SelectItem(2);
                }
            });

            LinearLayout findCrawlLayout = (LinearLayout) rootView.findViewById(R.id.findCrawlLayout);
            findCrawlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).SelectItem(1);
                }
            });

            // With no crawl the menu is hidden, so sendInvite is never reached with a null crawl.
            setHasOptionsMenu(false);
        }
    }

    /**
     * Clears the map and redraws it from the current stops. It freezes map gestures, rebuilds the
     * list adapter, adds a marker and a route segment for each stop, then fits the camera to all
     * stops.
     */
    public void refreshMap(){

        boundsBuilder = new LatLngBounds.Builder();

        map.clear();
        map.animateCamera(CameraUpdateFactory.zoomIn());
        // Gestures stay off, so the map acts as a fixed overview of the route.
        map.getUiSettings().setAllGesturesEnabled(false);

        ArrayList<CrawlLocation> crawlLocations = crawlLocationManager.getCrawlLocations();
        if(crawlLocations != null) {
            Crawl crawl = crawlManager.getCrawl();
            if(crawl != null) {
                LocationListAdapter locationListAdapter = new LocationListAdapter(rootView.getContext(), crawlLocations, crawl.getStartTime());
                ListView locationList = (ListView) rootView.findViewById(R.id.locationList);
                locationList.setAdapter(locationListAdapter);
                // Sets the list's height to the total of its rows.
                setListViewHeightBasedOnChildren(locationList);

                // Markers by index: with 3 stops the colors are green, orange, red; with 2 stops
                // green, red; with 1 stop only green is drawn and no line.
                for (int i=0; i < crawlLocations.size(); i++) {
                    CrawlLocation crawlLoc = crawlLocations.get(i);
                    LatLng currentLocation = new LatLng(crawlLoc.getLatitude(), crawlLoc.getLongitude());
                    boundsBuilder.include(currentLocation);

                    // Green marker for the first stop, red for the last, orange in between
                    if (i == 0){
                        map.addMarker(new MarkerOptions()
                                .position(currentLocation)
                                .title(crawlLoc.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_green)));
                    }
                    else if (i == crawlLocations.size()-1){
                        map.addMarker(new MarkerOptions()
                                .position(currentLocation)
                                .title(crawlLoc.getName())
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_red)));
                    }
                    else{
                        map.addMarker(new MarkerOptions()
                            .position(currentLocation)
                            .title(crawlLoc.getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange)));
                    }

                    // Joins each stop to the next, giving n-1 segments for n stops.
                    if(i < crawlLocations.size()-1){
                        CrawlLocation nextCrawlLoc = crawlLocations.get(i+1);
                        LatLng nextLocation = new LatLng(nextCrawlLoc.getLatitude(), nextCrawlLoc.getLongitude());
                        map.addPolyline(new PolylineOptions().add(currentLocation, nextLocation).width(5));
                    }
                }

                if(boundsBuilder != null){
                    try {
                        // The 50 is padding in pixels around the bounds; build throws
                        // IllegalStateException when no point was included, as with an empty list,
                        // and the catch keeps the camera where it was.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Measures each adapter row and sets the list height to their sum plus the dividers. For
     * example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The current list width is packed with UNSPECIFIED mode, so each row measures to its own
        // natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, letting the adapter reuse
            // it for measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * The crawl manager handles the leaving, then the activity switches to item 1, the same target
     * as the find-crawl tile.
     */
    public void leaveCrawl(){
        crawlManager.leaveCrawl();
        ((MainActivity)getActivity()).SelectItem(1);
    }


    private Bitmap ConvertToImage(String image)
    {
        Bitmap bitmap = null;
        try
        {
            // The string is Base64-decoded and then decoded as a bitmap; any exception, including
            // one from a null string, leaves bitmap null.
            InputStream stream = new ByteArrayInputStream(Base64.decode(image.getBytes(), Base64.DEFAULT));
            bitmap = BitmapFactory.decodeStream(stream);
        }
        catch(Exception e){}

        return bitmap;
    }
}
