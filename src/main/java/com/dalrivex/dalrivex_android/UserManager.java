/*
 * Holds the device's one user as a lazy singleton and syncs it with the CrawlUserSettings
 * endpoint. Fetches look the user up by device id, and every send posts a whole User. Each
 * non-null reply replaces user with the server's parsed copy, and observers such as StartActivity
 * are then notified and read getUser and getErrorMsg to decide what to show. attemptConnection and
 * createUser use the uuid that initializeUser stores.
 */
package com.dalrivex.dalrivex_android;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Observable;

//keeps track of the user and when it is created. It also manages the connection with the central server
//for sending and receiving user related information
public class UserManager extends Observable implements FetchDataListener, SendDataListener  {

	private static UserManager instance;
	private String settingsUrl = BuildConfig.API_URL + "CrawlUserSettings";
	private User user = null;
	private String uuid = null;
	private LatLng currentLocation;
	private String errorMsg = null;

	private UserManager() {}

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}

		return instance;
	}

	public void initializeUser(String uuid) {
		this.uuid = uuid;
		FetchDataTask fetchTask = new FetchDataTask(this);
		// The query is settingsUrl + "?id=" + uuid, with no slash before the question mark.
		fetchTask.execute(settingsUrl + "?id=" + uuid);
	}
	
	public void attemptConnection() {
		FetchDataTask fetchTask = new FetchDataTask(this);
		fetchTask.execute(settingsUrl + "?id=" + uuid);
	}
	
	public void createUser(String alias) {
		// the user is kept only once the server has created it, so a refused create leaves none
		User newUser = new User();
		newUser.setUserDeviceUID(uuid);
		newUser.setAlias(alias);
		
		Gson gson = new GsonBuilder().serializeNulls().create();
		SendDataTask sendTask = new SendDataTask(this);
		sendTask.execute(settingsUrl, gson.toJson(newUser));
	}
	
	public void joinCrawl(int crawlId) {
		// Dereferences user, so the user must already be loaded from the server.
		user.setCrawlKeyId(crawlId);
		
		Gson gson = new GsonBuilder().serializeNulls().create();
		SendDataTask sendTask = new SendDataTask(this);
		sendTask.execute(settingsUrl, gson.toJson(user));
	}

	public void leaveCrawl() {
		user.setCrawlKeyId(0);
		
		Gson gson = new GsonBuilder().serializeNulls().create();
		SendDataTask sendTask = new SendDataTask(this);
		sendTask.execute(settingsUrl, gson.toJson(user));
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
		Gson gson = new GsonBuilder().serializeNulls().create();
		SendDataTask sendTask = new SendDataTask(this);
		sendTask.execute(settingsUrl, gson.toJson(user));
	}

	public LatLng getCurrentLocation() {
		return currentLocation;
	}

	public void setCurrentLocation(LatLng current) {
		currentLocation = current;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public void onFetchComplete(String data) {
		if (data != null) {
			Gson gson = new Gson();
			// A null body leaves user unchanged yet still clears errorMsg and notifies, so an
			// observer sees no user and no error.
			user = gson.fromJson(data, User.class);
		}

		errorMsg = null;
		triggerObservable();	
	}

	@Override
	public void onFetchFailure(String msg) {
		// Only a failure whose text contains this phrase sets errorMsg; any other failure keeps
		// the previous value and still notifies.
		if (msg.contains("No Network Connection")) {
			errorMsg = "No Network Connection";
		}
		triggerObservable();	
	}

	@Override
	public void onSendComplete(String data) {
		if (data != null) {
			Gson gson = new Gson();
			user = gson.fromJson(data, User.class);
		}

		errorMsg = null;
		triggerObservable();	
	}

	@Override
	public void onSendFailure(String msg) {
		// Every send failure sets this text, including failed joinCrawl, leaveCrawl and setUser
		// posts.
		errorMsg = "Could not create user";
		triggerObservable();
	}
	
	public void triggerObservable(){
	    setChanged();
	    notifyObservers();
	}

}
