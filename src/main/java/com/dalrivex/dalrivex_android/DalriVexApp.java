/*
 * Starts app-wide services when the process is created, and keeps the current crawl and its
 * locations for the screens. onCreate asks the server, through UserManager, for the user stored
 * under the device's ANDROID_ID and stores a first position. It then takes the shared manager
 * singletons and starts a Timer that, every four minutes, stores a fresh position in UserManager
 * and posts it as a PersonLocation. updateMyCrawlLocations fetches the crawl's locations, and
 * onFetchComplete parses them into crawlLocations. The send callbacks ignore the server's reply.
 */
package com.dalrivex.dalrivex_android;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//overrides Application to set up the managers and periodically send the device's location to the server
public class DalriVexApp extends Application implements FetchDataListener, SendDataListener {

	private User user;
	private Crawl crawl;
	private UserManager userManager;
	private LocationManager locationManager;
	private MyCrawlsManager myCrawlsManager;
	private MyCrawlLocationManager myCrawlLocationManager;
	private ArrayList<CrawlLocation> crawlLocations;
	private MessageManager messageManager;
	private FindCrawlManager findCrawlManager;
	/**
	 * One instance is refilled and serialized on every post rather than built anew.
	 */
	private PersonLocation personLocation;
	private String personLocationsUrl = BuildConfig.API_URL + "PersonLocations/";
	private String locationUrl = BuildConfig.API_URL + "CrawlLocations/";
	
	@Override
	public void onCreate() {
		super.onCreate();

		userManager = UserManager.getInstance();
		// ANDROID_ID becomes the uuid that UserManager passes as ?id= when it asks the server for
		// this device's user.
		userManager.initializeUser(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		userManager.setCurrentLocation(getCurrentPosition());

		myCrawlsManager = MyCrawlsManager.getInstance();

		myCrawlLocationManager = MyCrawlLocationManager.getInstance();

		messageManager = MessageManager.getInstance();

		findCrawlManager = FindCrawlManager.getInstance();

		user = new User();

		crawl = null;
		
		crawlLocations = null;

		personLocation = new PersonLocation();

		// refresh and send the current location every 4 minutes
		Timer timer = new Timer();
		// A delay of 0 runs the first update at once, then every 240000 ms, on the Timer's own
		// thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				userManager.setCurrentLocation(getCurrentPosition());
				updateLocation();
			}
		}, 0, 4*60*1000);
	}

	public User getAppUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Crawl getCrawl() {
		return crawl;
	}

	public void setCrawl(Crawl crawl) {
		this.crawl = crawl;
	}

	public void setCrawlsLocations(ArrayList<CrawlLocation> crawlLocations) {
		this.crawlLocations = crawlLocations;
	}

	public void updateMyCrawlLocations() {
		if (crawl != null) {
			FetchDataTask fetchTask = new FetchDataTask(DalriVexApp.this);
			// For crawl id 7 the request goes to API_URL + "CrawlLocations/?id=7", and the result
			// arrives in onFetchComplete.
			fetchTask.execute(locationUrl + "?id=" + crawl.getCrawlId());
		}
		else {
			crawlLocations = null;
		}

	}

	@Override
	public void onFetchComplete(String data) {
		try {
			JSONArray crawlLocs = new JSONArray(data);
			Gson gson = new Gson();
			// The new list replaces the old one before parsing. A JSONException partway through
			// leaves only the locations read up to that item, while one thrown by the JSONArray
			// constructor keeps the previous list.
			crawlLocations = new ArrayList<CrawlLocation>();

			for (int i = 0; i < crawlLocs.length(); i++) {
				JSONObject crawlObj = crawlLocs.getJSONObject(i);
				CrawlLocation crawlLoc = gson.fromJson(crawlObj.toString(), CrawlLocation.class);

				crawlLocations.add(crawlLoc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFetchFailure(String msg) {

	}

	public void updateLocation() {
		LatLng posLatLon = getCurrentPosition();
		// Uses UserManager's user, not this class's user field, so nothing is sent until the
		// server lookup has produced a user.
		User signedIn = userManager.getUser();

		if (posLatLon != null && signedIn != null) {
			personLocation.setUserId(signedIn.getUserId());
			personLocation.setLatitude(posLatLon.latitude);
			personLocation.setLongitude(posLatLon.longitude);

			Gson gson = new GsonBuilder().serializeNulls().create();
			SendDataTask task = new SendDataTask(this);
			task.execute(personLocationsUrl, gson.toJson(personLocation));
		}
	}

	private LatLng getCurrentPosition() {
		LatLng posLatLon = null;
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		Location myLocation = null;
		String bestProvider = null;
		Criteria criteria = new Criteria();
		if (locationManager != null) {
			// An empty Criteria accepts any provider, and true limits the choice to enabled ones;
			// null means none is enabled.
			bestProvider = locationManager.getBestProvider(criteria, true);
			if (bestProvider != null) {
				// Returns the provider's cached fix without requesting a new one. It is null until
				// some fix exists, and the method then returns null.
				myLocation = locationManager.getLastKnownLocation(bestProvider);

				if (myLocation != null) {
					double latitude = myLocation.getLatitude();
					double longitude = myLocation.getLongitude();

					posLatLon = new LatLng(latitude, longitude);
				}
			} 
		}
		return posLatLon;
	}

	@Override
	public void onSendComplete(String data) {

	}

	@Override
	public void onSendFailure(String msg) {

	}

}
