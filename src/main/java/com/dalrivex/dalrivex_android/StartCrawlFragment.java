package com.dalrivex.dalrivex_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used to start a crawl
 */
public class StartCrawlFragment extends Fragment implements FetchDataListener, SendDataListener {

    public static final String IMAGE_RESOURCE_ID = "iconResourceID";
    public static final String ITEM_NAME = "itemName";

    // map fields
    private View rootView;
    private View dateView;
    private View mapView;
    private View extrasView;
    private GoogleMap map;
    /**
     * Markers keyed by title. selectedName looks up the highlighted one here.
     */
    private HashMap<String, Marker> markersList;
    private LinearLayout selectLayout;
    private LinearLayout addLayout;
    private LocationManager locationManager;
    private TextView selectedPub;
    private TextView clickLbl;
    private LatLngBounds.Builder boundsBuilder;
    private LatLng selectedLatLng;
    /**
     * Title of the selected (green) marker, null when none.
     */
    private String selectedName;

    private ImageView crawlPhoto;
    private ProgressDialog dialog;
    private ProgressDialog searchDialog;
    private ProgressDialog refreshDialog;
    private ProgressDialog createDialog;
    private LinearLayout searchLayout;
    private EditText searchText;

    // crawl fields
    private PubCrawl crawl;
    private UserManager userManager;
    private DatePicker date;
    /**
     * -1 until the first location is added, then the crawl's start time of day with the hour in
     * 0-23.
     */
    private int startHour;
    private int startMinute;
    /**
     * Default for the next time picker; -1 until first needed.
     */
    private int currentHour;
    private int currentMinute;
    /**
     * Sequence number for the next location after the first.
     */
    private int currentSeq;
    private Calendar cal;
    private String crawlsUrl = BuildConfig.API_URL + "PubCrawls/";

    // image fields
    private String filePath;
    /**
     * -1 none pending, 0 crawl photo, 1 challenges photo.
     */
    private int photoSwitch;
    private Bitmap fullsize;
    private Bitmap scaled;
    private Bitmap rotated;
    private String imageEncoded;
    private String challengesImageEncoded;

    // layouts
    private RelativeLayout startView;
    private LinearLayout toMapLayout;

    // background tasks for fetching places and posting the crawl
    private FetchDataTask fetchTask;
    private SendDataTask sendTask;

    /**
     * Inflate the layout for this fragment.
     *
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_start_crawl, container, false);

        // get instance of UserManager
        userManager = UserManager.getInstance();

        // get container for initial layout
        startView = (RelativeLayout) rootView.findViewById(R.id.startView);

        // initialize fields
        crawl = new PubCrawl();
        // Each new view starts an empty crawl. -1 marks times not yet chosen and no pick pending,
        // and currentSeq stays 0 until the first location.
        markersList = new HashMap<>();
        boundsBuilder = LatLngBounds.builder();
        crawlPhoto = null;
        imageEncoded = null;
        challengesImageEncoded = null;
        photoSwitch = -1;
        startHour = -1;
        startMinute = -1;
        currentHour = -1;
        currentMinute = -1;
        currentSeq = 0;
        cal = Calendar.getInstance();

        // instantiate the fetch task
        fetchTask = new FetchDataTask(this);
        // One fetch task per view. Refresh and search create their own fetch tasks, and each
        // create makes its own send task, so a refused create can be tried again.

        // initialize first view
        initView();

        return rootView;
    }

    /**
     * Called when the view is destroyed. Disposes of images and removes map.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The map fragment lives in the activity's fragment manager, so it outlives this view
        // unless removed here. Removing it lets the layout that declares R.id.pubMap be inflated
        // again.
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.pubMap);

        // update activity
        if (!(getActivity().isFinishing()))
        {
            // remove fragment
            if (f != null)
                getFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();

            // dispose of bitmaps
            if (fullsize != null)
            {
                // Bitmaps are recycled and nulled, so the null checks in onActivityResult skip
                // them later. When the activity is finishing, nothing is released here.
                fullsize.recycle();
                fullsize = null;
            }

            if (scaled != null)
            {
                scaled.recycle();
                scaled = null;
            }

            if (rotated != null)
            {
                rotated.recycle();
                rotated = null;
            }

            // dispose of image resources
            if (crawlPhoto != null && crawlPhoto.getDrawable() != null)
                ((BitmapDrawable)crawlPhoto.getDrawable()).getBitmap().recycle();
        }
    }

    /**
     * Initializes map
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null)
        {
            // Try to obtain the map from the MapFragment.
            map = ((MapFragment) getFragmentManager().findFragmentById(R.id.pubMap))
                    .getMap();

            // Check if we were successful in obtaining the map.
            if (map != null)
            {
                // Listeners are attached only once, when map is first obtained. getMap() can
                // return null, in which case nothing is set up.
                setUpMap();
            }
        }
    }

    /**
     * Sets up map and listeners
     */
    private void setUpMap() {
        // show location
        map.setMyLocationEnabled(true);

        // hide zoom
        map.getUiSettings().setZoomControlsEnabled(false);

        // when map finished loading
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            // zoom map to selected boundaries
            public void onMapLoaded() {
                // Fits the camera to every point collected so far, with 50 px padding. build()
                // throws IllegalStateException when no point was included, and the camera then
                // falls back to the fixed box named USA.
                if (boundsBuilder != null) {
                    try {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
                    } catch (IllegalStateException e) {
                        LatLngBounds USA = new LatLngBounds(new LatLng(21, -129), new LatLng(50, -63.5));
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(USA, 0));
                    }
                }
            }
        });

        // zoom in
        map.animateCamera(CameraUpdateFactory.zoomIn());

        // listener for creating custom pub
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng point) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                TextView tv = new TextView(getActivity());
                tv.setText("New Location Name");
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(22);
                tv.setPadding(5, 5, 5, 5);
                alert.setCustomTitle(tv);

                final EditText input = new EditText(getActivity());
                input.setGravity(Gravity.CENTER);
                alert.setView(input);

                // set and show text input
                input.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // The keyboard request is posted so it runs after the focus change has
                        // been handled.
                        input.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
                input.requestFocus();

                alert.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // add new pub
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(point)
                                .title(input.getText().toString())
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_green)));
                        // Custom pubs are stored under the typed name and are draggable. A name
                        // equal to an existing place replaces that entry in markersList.
                        markersList.put(input.getText().toString(), marker);
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                                map.getCameraPosition().zoom));

                        // change color of prev selected pub
                        if (selectedName != null)
                        {
                            Marker selectedMarker = markersList.get(selectedName);
                            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_dalrivex_orange));
                            selectedMarker.hideInfoWindow();
                        }

                        selectedName = marker.getTitle();
                        selectedLatLng = marker.getPosition();
                        selectedPub.setText(selectedName);
                        clickLbl.setVisibility(View.GONE);
                        addLayout.setVisibility(View.VISIBLE);
                        selectLayout.setVisibility(View.GONE);

                        // change color of selected pub
                        marker = markersList.get(selectedName);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_green));
                        marker.showInfoWindow();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true below consumes the click, so the map's default centering and info
                // window do not run. This handler does both itself and keeps the current zoom.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                        map.getCameraPosition().zoom));

                // change color of prev selected marker
                if (selectedName != null)
                {
                    // Only one marker is green at a time. The previous selection, looked up by its
                    // title, goes back to orange before the new one is highlighted.
                    Marker selectedMarker = markersList.get(selectedName);
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange));
                    selectedMarker.hideInfoWindow();
                }

                selectedName = marker.getTitle();
                selectedLatLng = marker.getPosition();
                selectedPub.setText(selectedName);
                clickLbl.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);

                // change color of selected marker; the tapped marker now stands for its title, so
                // it is the one found when the selection changes, even if two places share a name
                markersList.put(selectedName, marker);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_green));
                marker.showInfoWindow();

                return true;
            }
        });
    }

    /**
     * Initializes first view
     */
    private void initView()
    {
        // give view to layout
        dateView = getActivity().getLayoutInflater().inflate(R.layout.fragment_start_date, startView,
                false);
        startView.addView(dateView);

        // set date picker min date
        date = (DatePicker) rootView.findViewById(R.id.datePicker);
        // The minimum is 10 000 ms (10 s) before now. Past days are blocked, and today stays the
        // first day that can be chosen.
        date.setMinDate(System.currentTimeMillis() - 10000);

        LinearLayout cameraLayout = (LinearLayout) dateView.findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 routes the picked image to the crawl photo.
                selectImage(0);
            }
        });

        toMapLayout = (LinearLayout) dateView.findViewById(R.id.toMapLayout);
        toMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a name and a crawl photo are required. The photo counts as set once
                // imageEncoded is non-null.
                EditText name = (EditText) rootView.findViewById(R.id.crawlNameEdit);

                // check if user entered crawl name and image
                if(TextUtils.isEmpty(name.getText().toString())) {
                    Toast.makeText(rootView.getContext(), "Must enter a crawl name", Toast.LENGTH_LONG).show();
                } else if (imageEncoded == null) {
                    Toast.makeText(rootView.getContext(), "Must set a crawl photo", Toast.LENGTH_LONG).show();
                } else {
                    // save crawl name and go to next view
                    crawl.setName(name.getText().toString());
                    goToMap();
                }
            }
        });
    }

    /**
     * Prompts user to select image
     *
     * @param viewNum the view that the image is selected from
     */
    private void selectImage(final int viewNum)
    {
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("Take Photo"))
                {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Camera output goes to a fixed file in DCIM/Camera, so each capture
                    // overwrites the previous one. filePath is kept for decoding in
                    // onActivityResult.
                    String root = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/";
                    String fileName = "testPR_2.jpg";

                    File file = new File(root, fileName);

                    filePath = file.getAbsolutePath();

                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Uri outputFileUri = Uri.fromFile(file);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    // photoSwitch is set before launching so onActivityResult knows which photo
                    // this is. Request code 100 marks camera results and 200 library results.
                    photoSwitch = viewNum;
                    startActivityForResult(intent, 100);
                }
                else if (items[item].equals("Choose from Library"))
                {
                    photoSwitch = viewNum;
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 200);
                }
                else if (items[item].equals("Cancel"))
                {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Transitions to map view
     */
    private void goToMap()
    {
        // Views are swapped inside startView. date still refers to the detached picker and is read
        // later by addLocation.
        startView.removeView(dateView);

        // add view to layout
        mapView = getActivity().getLayoutInflater().inflate(R.layout.fragment_start_add_pub, startView,
                false);
        startView.addView(mapView);

        // initialize fields
        selectedPub = (TextView) rootView.findViewById(R.id.selectLbl);
        clickLbl = (TextView) rootView.findViewById(R.id.clickLbl);

        // show loading
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        // Stays up until a fetch completes or fails, or no device location is found.
        dialog.show();

        // hide add button, show select
        addLayout = (LinearLayout) mapView.findViewById(R.id.addClickLayout);
        // The add button stays hidden until a marker is selected.
        addLayout.setVisibility(View.GONE);
        selectLayout = (LinearLayout) mapView.findViewById(R.id.selectLayout);
        selectLayout.setVisibility(View.VISIBLE);

        // pressing the add button
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set current time if needed
                if (currentHour == -1 || currentMinute == -1)
                {
                    // cal is captured once in onCreateView, so this default is the time the
                    // fragment was created, not the time of the tap. HOUR runs 0-11 and AM_PM is 1
                    // after noon: 3:20 PM gives 3 + 12 = 15:20, and 12:05 PM gives 0 + 12 = 12:05.
                    currentHour = cal.get(Calendar.HOUR);
                    currentMinute = cal.get(Calendar.MINUTE);

                    // convert to military
                    if (cal.get(Calendar.AM_PM) == 1)
                        currentHour += 12;
                }

                // get time starting time
                TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The dialog shows 12-hour time (last constructor argument false) but
                        // reports the hour as 0-23, which addLocation and getOffset expect.
                        addLocation(hour, minute);
                    }
                }, currentHour, currentMinute, false);
                tpd.setTitle("Set Pub Start Time");

                tpd.show();
            }
        });

        LinearLayout toExtraLayout = (LinearLayout) mapView.findViewById(R.id.toExtraLayout);
        toExtraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if user has selected a pub
                if (crawl.getCrawlLocations().isEmpty())
                    Toast.makeText(rootView.getContext(), "Must add at least 1 pub",
                            Toast.LENGTH_LONG).show();
                else if (crawl.getCrawlLocations().size() == 1)
                {
                    // Exactly one pub asks for confirmation. None is refused, and two or more go
                    // straight on.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    TextView tv = new TextView(getActivity());
                    tv.setText("Only 1 pub?");
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(22);
                    tv.setPadding(10, 10, 10, 10);
                    alert.setCustomTitle(tv);

                    alert.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // go to extras view
                            goToExtras();
                        }
                    });

                    alert.setNegativeButton("Add another", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    alert.show();
                }
                else
                    // go to extras view
                    goToExtras();
            }
        });

        // set up map
        setUpMapIfNeeded();

        // initalize pub search
        searchLayout = (LinearLayout) mapView.findViewById(R.id.searchLayout);
        searchText = (EditText) mapView.findViewById(R.id.searchText);
        searchText.setOnKeyListener(new View.OnKeyListener() {
            // "go" on keyboard pressed
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter opens the search field when it is hidden. Otherwise an empty query
                    // gets a toast, and any text starts a search and closes the field.
                    if (searchLayout.getVisibility() == View.GONE)
                    {
                        // show search field to type zip or city
                        searchLayout.setVisibility(View.VISIBLE);
                        searchText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                    }
                    else if (searchText.getText() == null || searchText.getText().toString().equals("")) {
                        // prompt user to enter zip or city
                        Toast.makeText(rootView.getContext(), "Enter a city or zip code",
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // get rid of keyboard
                        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                        // get pub related to user input
                        searchBarLocations(searchText.getText().toString());

                        // hide field
                        searchText.setText(null);
                        searchLayout.setVisibility(View.GONE);
                    }

                    return true;
                }
                return false;
            }
        });

        ImageButton search = (ImageButton) mapView.findViewById(R.id.searchBtn);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same three steps as the Enter key handler on searchText.
                if (searchLayout.getVisibility() == View.GONE)
                {
                    // show search field to type zip or city
                    searchLayout.setVisibility(View.VISIBLE);
                    searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }
                else if (searchText.getText() == null || searchText.getText().toString().equals("")) {
                    // prompt user to enter zip or city
                    Toast.makeText(rootView.getContext(), "Enter a city or zip code",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    // get rid of keyboard
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);

                    // get pub related to user input
                    searchBarLocations(searchText.getText().toString());

                    // hide field
                    searchText.setText(null);
                    searchLayout.setVisibility(View.GONE);
                }
            }
        });

        // initialize refresh layout
        LinearLayout refreshLayout = (LinearLayout) mapView.findViewById(R.id.refreshLayout);
        Animation pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        refreshLayout.startAnimation(pulse);
        ImageButton refreshBtn = (ImageButton) mapView.findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBarLocations();
            }
        });

        // Runs after setUpMapIfNeeded, which assigns map used by onFetchComplete.
        getBarLocations();
    }

    /**
     * Transitions to extra view
     */
    private void goToExtras()
    {
        startView.removeView(mapView);

        // add view to layout
        extrasView = getActivity().getLayoutInflater().inflate(R.layout.fragment_start_extras, startView,
                false);
        startView.addView(extrasView);
        setHasOptionsMenu(false);

        // when a pressed to add challenges photo
        LinearLayout challengesLayout = (LinearLayout) extrasView.findViewById(R.id.challengesCameraLayout);
        challengesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 routes the picked image to the challenges photo.
                selectImage(1);
            }
        });

        // set ending time picker
        final TimePicker tp = (TimePicker) extrasView.findViewById(R.id.endTimePicker);
        // The end picker starts at the last stop's time plus 30 minutes, as left by addLocation.
        tp.setCurrentHour(currentHour);
        tp.setCurrentMinute(currentMinute);

        LinearLayout createLayout = (LinearLayout) extrasView.findViewById(R.id.createLayout);
        createLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initialize dialog
                createDialog = new ProgressDialog(getActivity());
                createDialog.setMessage("Creating...");
                createDialog.setCancelable(false);
                createDialog.setInverseBackgroundForced(false);
                createDialog.show();

                // save ending time
                TimeDateParser timeDateParser = new TimeDateParser(crawl.getStartTime());
                // The end time is the start plus the getOffset result, so an end earlier than the
                // start counts as the next day. A start of 20:00 and an end of 02:00 give 360
                // minutes.
                String endTime = timeDateParser.getTimeDateByOffset(getOffset(tp.getCurrentHour(),
                        tp.getCurrentMinute()));
                crawl.setEndTime(endTime);

                // if no organizer was given, use username as crawl master
                EditText organizer = (EditText) rootView.findViewById(R.id.crawlOrganizerEdit);
                // A blank or single-space organizer falls back to the user's alias and also sets
                // the crawl master id. A typed organizer does not set the crawl master id here.
                if (organizer.getText() == null || organizer.getText().toString().equals("") ||
                        organizer.getText().toString().equals(" ")) {
                    User user = userManager.getUser();
                    crawl.setOrganizer(user.getAlias());
                    crawl.setCrawlMasterUserId(user.getUserId());
                } else
                    crawl.setOrganizer(organizer.getText().toString());

                // save theme
                EditText theme = (EditText) rootView.findViewById(R.id.crawlThemeEdit);
                crawl.setTheme(theme.getText().toString());

                // save if crawl is private
                if (((CheckBox) rootView.findViewById(R.id.privateCrawlCheck)).isChecked())
                    crawl.setIsPrivate(1);
                else
                    crawl.setIsPrivate(0);

                // save if crawl is paid event
                if (((CheckBox) rootView.findViewById(R.id.registrationCheck)).isChecked())
                    crawl.setIsPaidEvent(1);
                else
                    crawl.setIsPaidEvent(0);

                // look up location name from the first pub
                CrawlLocation location = crawl.getCrawlLocations().get(0);
                // The location name comes from the first added pub: "Locality, AdminArea", either
                // part alone, or "Unknown Location" when both are null. With no address, or on
                // IOException, the name is not set and the crawl is still created.
                Geocoder gcd;
                try
                {
                    gcd = new Geocoder(getActivity(), Locale.getDefault());
                    List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);

                    if (addresses.size() > 0)
                    {
                        String locStr = "";

                        if (addresses.get(0).getLocality() != null)
                            locStr = addresses.get(0).getLocality();
                        if (addresses.get(0).getAdminArea() != null)
                        {
                            if (locStr.isEmpty())
                                locStr = addresses.get(0).getAdminArea();
                            else
                                locStr += ", " + addresses.get(0).getAdminArea();
                        }
                        if (!locStr.isEmpty())
                            crawl.setLocationName(locStr);
                        else
                            crawl.setLocationName("Unknown Location");
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // create crawl
                createCrawl();
            }
        });
    }

    /**
     * Gets nearby bar locations from device location
     */
    private void getBarLocations()
    {
        // get current position
        LatLng latLng = getCurrentPosition();

        if (latLng != null)
        {
            // The device position is included in the bounds, so the first camera fit shows both
            // the user and the bars.
            boundsBuilder.include(latLng);

            // google places API search for bars closest to location
            String urlString = BuildConfig.PLACES_URL + "search/json?types=bar" +
                    "&rankby=distance" + "&location=" + Double.toString(latLng.latitude) + "," +
                    Double.toString(latLng.longitude) + "&key=YOUR_PLACES_API_KEY";
            // Results are ranked by distance from the device; onFetchComplete handles the reply.
            fetchTask.execute(urlString);
        }
        else
        {
            // hide dialog
            dialog.hide();

            // prompt user to turn on location services
            Toast.makeText(rootView.getContext(), "Please enable location services",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called to update bar locations when user taps refresh
     */
    private void updateBarLocations()
    {
        // show loading
        refreshDialog = new ProgressDialog(getActivity());
        refreshDialog.setMessage("Refreshing pubs...");
        refreshDialog.setCancelable(false);
        refreshDialog.setInverseBackgroundForced(false);
        refreshDialog.show();

        // get center of the map view
        LatLng focusPoint = map.getCameraPosition().target;
        // Fresh bounds start at the current camera center, so the fit after the fetch covers only
        // this point and the new results.
        boundsBuilder = LatLngBounds.builder();

        boundsBuilder.include(focusPoint);

        // google places API search for bars closest to location
        FetchDataTask task = new FetchDataTask(this);
        String urlString = BuildConfig.PLACES_URL + "search/json?types=bar" +
                "&rankby=distance" + "&location=" + Double.toString(focusPoint.latitude) + "," +
                Double.toString(focusPoint.longitude) + "&key=YOUR_PLACES_API_KEY";
        task.execute(urlString);
    }

    /**
     * Called to get bar locations when user searches for location
     *
     * @param searchQuery search query
     */
    private void searchBarLocations(String searchQuery)
    {
        // show loading
        searchDialog = new ProgressDialog(getActivity());
        searchDialog.setMessage("Searching...");
        searchDialog.setCancelable(false);
        searchDialog.setInverseBackgroundForced(false);
        searchDialog.show();

        // Runs of whitespace become '+': "New  York" gives "bars+in+New+York". Other characters
        // are encoded.
        String urlQuery = "bars+in+" + Uri.encode(searchQuery.replaceAll("\\s+","+"), "+");
        // Fresh bounds hold only the search results. When there are none, the fallback box is
        // shown.
        boundsBuilder = LatLngBounds.builder();

        // google places API text search for bars in the searched area
        FetchDataTask task = new FetchDataTask(this);
        String urlString = BuildConfig.PLACES_URL + "textsearch/json?types=bar" +
                "&query=" + urlQuery + "&key=YOUR_PLACES_API_KEY";
        task.execute(urlString);
    }

    /**
     * Creates crawl
     */
    private void createCrawl()
    {
        // build json string
        Gson gson = new GsonBuilder().serializeNulls().create();

        // post to API
        sendTask = new SendDataTask(this);
        sendTask.execute(crawlsUrl, gson.toJson(crawl));
    }

    /**
     * Adds crawl location to list
     *
     * @param hour hour the location begins
     * @param minute minute the location begins
     */
    private void addLocation(int hour, int minute)
    {
        // Nothing is added when no pub is selected.
        if (selectedName != null)
        {
            // save bar information
            CrawlLocation crawlLoc = new CrawlLocation();
            crawlLoc.setName(selectedName);
            crawlLoc.setLatitude(selectedLatLng.latitude);
            crawlLoc.setLongitude(selectedLatLng.longitude);

            // check for first bar
            if (startHour == -1 || startMinute == -1)
            {
                // The first added location fixes the crawl start. The picker date plus this time
                // becomes the start timestamp, this stop gets offset 0 and sequence 1, and the
                // next stop is numbered 2.
                startHour = hour;
                startMinute = minute;

                // create timestamp
                TimeDateParser parser = new TimeDateParser();
                // DatePicker.getMonth() is zero-based (January is 0) and is passed on as returned.
                String timestamp = parser.convertToTimestamp(date.getYear(), date.getMonth(),
                        date.getDayOfMonth(), hour, minute);
                crawl.setStartTime(timestamp);

                crawlLoc.setStartTimeOffsetMin(0);
                crawlLoc.setSequenceNum(1);
                currentSeq = 2;
            }
            else
            {
                // Later stops are stored as minutes after the start, so a stop at 01:00 in a crawl
                // starting at 21:00 gets 240. Sequence numbers follow the order of adding, not the
                // order in time.
                crawlLoc.setStartTimeOffsetMin(getOffset(hour, minute));
                crawlLoc.setSequenceNum(currentSeq);
                currentSeq++;
            }

            // add bar to crawl
            crawl.addCrawlLocation(crawlLoc);

            // change color of selected marker
            Marker selectedMarker = markersList.get(selectedName);
            // The added pub goes back to orange and the selection is cleared below, so a pub must
            // be picked again before the next add.
            selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange));
            selectedMarker.hideInfoWindow();

            // create adapter for list and set view list
            LocationListAdapter adapter = new LocationListAdapter(rootView.getContext(),
                    crawl.getCrawlLocations(), crawl.getStartTime());
            // The adapter is rebuilt from the whole location list on every add, then the list
            // height is set to fit all rows.
            ListView locationList = (ListView) rootView.findViewById(R.id.barList);
            locationList.setAdapter(adapter);

            setListViewHeightBasedOnChildren(locationList);

            selectedName = null;
            selectedLatLng = null;
            selectedPub.setText("to select a pub");
            clickLbl.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.VISIBLE);

            // The chosen time, plus 30 minutes from incrementTime below, becomes the default for
            // the next start-time picker and for the end-time picker in goToExtras.
            currentHour = hour;
            currentMinute = minute;

            rootView.findViewById(R.id.lineView).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.barListLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.toExtraLayout).setVisibility(View.VISIBLE);

            incrementTime();
        }
    }

    /**
     * Adds 30 min to current time
     */
    private void incrementTime()
    {
        // Only 30 minutes are ever added, so one carry of the hour is enough. 23:45 becomes 00:15
        // and 10:10 becomes 10:40.
        int newMin = currentMinute + 30;
        int newHour = currentHour;

        if (newMin > 59) {
            newHour = currentHour + 1;

            if (newHour > 23)
                newHour -= 24;

            newMin -= 60;
        }

        currentHour = newHour;
        currentMinute = newMin;
    }

    /**
     * Sets list height based on children
     *
     * @param listView the view to be adjusted
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter is left unchanged.
        if (listAdapter == null) {
            return;
        }
        // Rows are measured at the list's current width with unspecified height, so each reports
        // its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view while measuring.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total is the rows plus the dividers between them. Three rows of 80 px with a 2 px
        // divider give 240 + 2 * 2 = 244.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Gets an offset from the beginning of the crawl to a specified time
     *
     * @param hour hour in 24 hour time
     * @param minute minute
     *
     * @return the number of minutes from the startHour
     */
    private int getOffset(int hour, int minute)
    {
        // Until the first location sets startHour and startMinute (both -1 before that), every
        // time maps to offset 0.
        if (startHour != -1 && startMinute != -1)
        {
            // convert military time to minutes
            int startMin = (startHour * 60) + startMinute;
            int currentMin = (hour * 60) + minute;

            // get past midnight
            if (currentMin < startMin)
                currentMin += 1440;

            // Minutes from the crawl start, wrapped into the next day when the time is earlier
            // than the start. Example: start 22:30 (1350) and 01:15 (75) give 75 + 1440 - 1350 =
            // 165. A time equal to the start gives 0, so results stay in 0..1439.
            return currentMin - startMin;
        }

        return 0;
    }

    /**
     * Gets the current position using available providers
     *
     * @return latLng if provider is found else null
     */
    private LatLng getCurrentPosition()
    {
        LatLng latLng = null;
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // location services are on
        if (locationManager != null)
        {
            // get best provider and last location
            String provider = locationManager.getBestProvider(criteria, true);

            // if provider was found
            if (provider != null)
            {
                // Only enabled providers are considered (second argument true). The last known fix
                // may be old, and is null when the provider has none, which makes the result null.
                Location location = locationManager.getLastKnownLocation(provider);

                // update map
                if (location != null)
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        return latLng;
    }

    /**
     * Called after FetchDataTask retrieves bar locations
     *
     * @param data string in JSON format
     */
    @Override
    public void onFetchComplete(String data)
    {
        // parse json
        try
        {
            // Expects a results array whose entries have name and geometry.location.lat/lng. A
            // missing key throws JSONException, which stops the loop but keeps the markers already
            // added; the camera and selection steps below still run.
            JSONObject results = new JSONObject(data);
            JSONArray places = results.getJSONArray("results");

            for (int i = 0; i < places.length(); i++)
            {
                // parse place
                JSONObject place = places.getJSONObject(i);
                JSONObject geometry = place.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");

                String name = place.get("name").toString();
                String lat = location.get("lat").toString();
                String lng = location.get("lng").toString();

                // create LatLng for map
                LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                // Every result widens the bounds, so the camera fit below shows all places found.
                boundsBuilder.include(latLng);

                // add bar to map
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(name)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange)));
                // Markers from earlier fetches are not removed, so each refresh or search adds
                // more. Entries are keyed by name.
                markersList.put(name, marker);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // With 50 px padding. An empty builder makes build() throw IllegalStateException, which is
        // handled by a toast and the fallback box named USA.
        if (boundsBuilder != null) {
            try
            {
                // zoom map to show bars
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));
            } catch (IllegalStateException e) {
                // cannot show map area
                Toast.makeText(rootView.getContext(), "Could not find pubs near location",
                        Toast.LENGTH_LONG).show();

                // zoom to entire USA
                LatLngBounds USA = new LatLngBounds(new LatLng(21, -129), new LatLng(50, -63.5));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(USA, 0));
            }
        }

        // refresh selected marker
        if (selectedName != null) {
            // Any selection is cleared after each fetch. The previous marker first goes back to
            // orange.
            Marker marker = markersList.get(selectedName);
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dalrivex_orange));
            marker.hideInfoWindow();
        }

        selectedName = null;
        selectedLatLng = null;
        selectedPub.setText("to select a pub");
        clickLbl.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.VISIBLE);

        // remove dialog
        hideFetchDialogs();
    }

    /**
     * Hides whichever progress dialog started this fetch: loading, search or refresh.
     */
    private void hideFetchDialogs()
    {
        if (dialog != null)
            dialog.hide();
        if (searchDialog != null)
            searchDialog.hide();
        if (refreshDialog != null)
            refreshDialog.hide();
    }

    /**
     * Called if no bars are found near location
     *
     * @param msg the reason for no bars found
     */
    @Override
    public void onFetchFailure(String msg)
    {
        Toast.makeText(rootView.getContext(), "No pubs in the area",
                Toast.LENGTH_LONG).show();

        hideFetchDialogs();
    }

    /**
     * Called after SendDataTask completes
     *
     * @param data created PubCrawl as a JSON
     */
    @Override
    public void onSendComplete(String data)
    {
        // parse json data
        try
        {
            Gson gson = new Gson();
            JSONObject crawlJson = new JSONObject(data);
            // crawl is replaced by the parsed response, so getCrawlKeyId() below reads the key
            // from the server's reply.
            crawl = gson.fromJson(crawlJson.toString(), PubCrawl.class);

            // add user to crawl
            userManager.joinCrawl(crawl.getCrawlKeyId());

            // go to browser view
            ((MainActivity)getActivity()).SelectItem(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The dialog is hidden whether or not parsing succeeded.
        createDialog.hide();
    }

    /**
     * Called if crawl is not created
     *
     * @param msg the reason for the error
     */
    @Override
    public void onSendFailure(String msg)
    {
        // Shows the task's message; the user stays on the extras view and can tap create again.
        Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();

        createDialog.hide();
    }

    /**
     * Executes when activity for result finishes
     *
     * @param requestCode getPhoto or getLibraryPhoto
     * @param resultCode RESULT_OK
     * @param data the retrieved photo
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the existing images and encoded strings untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            // dispose of images
            if (fullsize != null)
            {
                // Bitmaps from an earlier pick are released before decoding the new one, so at
                // most one set of fullsize, scaled and rotated is held.
                fullsize.recycle();
                fullsize = null;
            }
            if (scaled != null)
            {
                scaled.recycle();
                scaled = null;
            }
            if (rotated != null)
            {
                rotated.recycle();
                rotated = null;
            }

            // create matrix to rotate image
            Matrix matrix = new Matrix();

            // check if picture was taken or from gallery
            if (requestCode == 100)
            {
                try {
                    // check if photo was parsed in data
                    if (data == null || data.getData() != null)
                    {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Subsampling decodes at reduced resolution to limit memory. The result is
                        // then forced to 363x300 regardless.
                        options.inSampleSize = 6;
                        fullsize = BitmapFactory.decodeFile(filePath, options);

                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotation = exifToDegrees(orientation);

                        matrix.postRotate(rotation);
                    }
                    else
                    {
                        // get photo
                        fullsize = (Bitmap) data.getExtras().get("data");

                        // rotate photo
                        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                        // the newest image in the gallery is the one just taken
                        Cursor cur = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                orientationColumn, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                        int orientation = 0;
                        if (cur != null && cur.moveToFirst()) {
                            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                        }
                        if (cur != null) {
                            cur.close();
                        }

                        matrix.postRotate(orientation);
                    }

                    // scale image
                    scaled = Bitmap.createScaledBitmap(fullsize, 363, 300, true);

                    // rotate and crop image
                    rotated = Bitmap.createBitmap(scaled, 0, 0,
                            scaled.getWidth(), scaled.getHeight(), matrix, true);

                    // convert bitmap to string
                    ByteArrayOutputStream finalstream = new ByteArrayOutputStream();
                    // Scaling happens before rotation and ignores the aspect ratio: every photo
                    // becomes 363x300, and after a 90 or 270 degree turn it is 300x363. JPEG
                    // quality 50 lowers the size of the Base64 string sent with the crawl.
                    rotated.compress(Bitmap.CompressFormat.JPEG, 50, finalstream);
                    byte[] fullByteArray = finalstream.toByteArray();

                    // photoSwitch routes the result: 0 to the crawl photo, 1 to the challenges
                    // photo. The string must be assigned before setMessageImage, which copies it
                    // into crawl and then resets photoSwitch to -1. Base64.DEFAULT output contains
                    // line breaks.
                    if (photoSwitch == 0)
                        imageEncoded = Base64.encodeToString(fullByteArray, Base64.DEFAULT);
                    else if (photoSwitch == 1)
                        challengesImageEncoded = Base64.encodeToString(fullByteArray, Base64.DEFAULT);

                    // scale photos and fill view
                    setMessageImage(rotated);
                } catch (Exception e) {
                    // Any failure in the camera path leaves the earlier encoded strings in place
                    // and photoSwitch unchanged.
                    e.printStackTrace();
                }
            }
            else if (requestCode == 200)
            {
                // Library picks resolve the content Uri to a file path through the DATA column.
                // They then go through the same decode, rotate and encode steps as the camera
                // path.
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 6;
                fullsize = BitmapFactory.decodeFile(filePath, options);
                // A pick without a local file, or one that cannot be decoded, gives no photo.
                if (filePath == null || fullsize == null)
                    return;
                int orientation = 0;

                // get image orientation
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotation = exifToDegrees(orientation);
                    // Without readable EXIF data the rotation stays 0.
                    matrix.postRotate(rotation);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // scale photos and fill view
                scaled = Bitmap.createScaledBitmap(fullsize, 363, 300, true);

                rotated = Bitmap.createBitmap(scaled, 0, 0,
                        scaled.getWidth(), scaled.getHeight(), matrix, true);

                ByteArrayOutputStream finalstream = new ByteArrayOutputStream();
                rotated.compress(Bitmap.CompressFormat.JPEG, 50, finalstream);
                byte[] fullByteArray = finalstream.toByteArray();

                if (photoSwitch == 0)
                    imageEncoded = Base64.encodeToString(fullByteArray, Base64.DEFAULT);
                else if (photoSwitch == 1)
                    challengesImageEncoded = Base64.encodeToString(fullByteArray, Base64.DEFAULT);

                // scale photos and fill view
                setMessageImage(rotated);
            }
        }
    }

    /**
     * Shows image as selected image
     *
     * @param img the selected photo
     */
    private void setMessageImage(Bitmap img)
    {
        // photoSwitch selects which ImageView shows img and which encoded string is stored in
        // crawl. Any other value only leads to the reset below.
        if (photoSwitch == 0) {
            // show crawl photo in UI
            TextView photoLbl = (TextView) rootView.findViewById(R.id.crawlPhotoLbl);
            photoLbl.setVisibility(View.GONE);

            // crawlPhoto is kept so onDestroyView can release its bitmap.
            crawlPhoto = (ImageView) rootView.findViewById(R.id.crawlPhoto);
            crawlPhoto.setVisibility(View.VISIBLE);
            crawlPhoto.setImageBitmap(img);

            // set crawl photo
            crawl.setImageData(imageEncoded);
        }
        // challenges photo
        else if (photoSwitch == 1) {
            // show challenges photo in UI
            TextView photoLbl = (TextView) rootView.findViewById(R.id.challengesPhotoLbl);
            photoLbl.setVisibility(View.GONE);

            ImageView challengesPhoto = (ImageView) rootView.findViewById(R.id.challengesPhoto);
            challengesPhoto.setVisibility(View.VISIBLE);
            challengesPhoto.setImageBitmap(img);

            // set challenges photo
            crawl.setChallengeImageData(challengesImageEncoded);
        }

        // -1 means no pick is pending.
        photoSwitch = -1;
    }

    /**
     * Converts exif orientation to degrees
     *
     * @param exifOrientation exif orientation
     *
     * @return angle to rotate
     */
    private static int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to angles. Normal, undefined and mirrored orientations
        // give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
        return 0;
    }
}
