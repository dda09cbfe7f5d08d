/*
 * Fetches the crawl summaries near the user's position and passes them to observers. The single
 * instance, made on the first getInstance call, observes UserManager. Construction, requestUpdate
 * and each user notification start a FetchDataTask, and do nothing while there is no user. The
 * task calls back here on the main thread: a success is parsed with Gson into Crawl objects, a
 * failure keeps the old list, and both notify observers.
 */
package com.dalrivex.dalrivex_android;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  handles fetching and observing of crawl data
 */
public class FindCrawlManager extends Observable implements Observer, FetchDataListener {

	private static FindCrawlManager instance = null;
	private UserManager userManager;
    private ArrayList<Crawl> crawlInfoList;
    /**
     * The query string is appended per request, e.g. lat 44.6, lon -63.5 and user 7 give
     * "?lat=44.6&lon=-63.5&userId=7".
     */
    private String summaryUrl = BuildConfig.API_URL + "PubCrawlSummarys/";

    private FindCrawlManager() {
		// retrieve singleton instances
		this.userManager = UserManager.getInstance();
		this.userManager.addObserver(this);
		
		// Crawls list will initially be null, but that's ok
		updateCrawlList();
	}
	
	public static FindCrawlManager getInstance() {
		if (instance == null) {
			instance = new FindCrawlManager();
		}
		return instance;
	}
	
	@Override
	public void update(Observable observable, Object data) {
        // User has been updated, so refresh the crawl list
        updateCrawlList();
	}   

	public void requestUpdate() {
		updateCrawlList();
	}

    private void updateCrawlList() {
        
		User user = userManager.getUser();
		if (user != null) {
			LatLng posLatLon = userManager.getCurrentLocation();
			if (posLatLon != null) {
				
               	FetchDataTask fetchTask = new FetchDataTask(this);
		        fetchTask.execute(this.summaryUrl + "?lat=" + posLatLon.latitude 
		        		+ "&lon=" + posLatLon.longitude 
		        		+ "&userId=" + user.getUserId());			
			}
			else {
				// No position yet, so post 0, 0.
               	FetchDataTask fetchTask = new FetchDataTask(this);
		        fetchTask.execute(this.summaryUrl + "?lat=" + Integer.toString(0) 
		        		+ "&lon=" + Integer.toString(0) 
		        		+ "&userId=" + user.getUserId());			
			}
        }

	}
    
    /**
     * Returns a new list holding the same Crawl objects, so callers can't change this one's
     * membership; null until a parse succeeds.
     */
    public ArrayList<Crawl> getCrawlList() {
        if (crawlInfoList != null) {
        	ArrayList<Crawl> crawlList = new ArrayList<Crawl>();
            for (int i = 0; i < crawlInfoList.size(); i++) {
            	crawlList.add(crawlInfoList.get(i));
            }
        	return crawlList;   		
    	}
    	else {
    		return null;
    	}
    }
         
    @Override
    public void onFetchComplete(String jsonString) {
		
		// Create JSON objects from the string
        try {
			// If this throws, the old list stays; if a later element fails, the list keeps only
			// the crawls before it. Observers are notified either way.
			JSONArray crawls = new JSONArray(jsonString);
			Gson gson = new Gson();
			
			crawlInfoList = new ArrayList<Crawl>();
			for (int i = 0; i < crawls.length() ; i++) {
				
				JSONObject crawlObj = crawls.getJSONObject(i);
				Crawl crawl = gson.fromJson(crawlObj.toString(), Crawl.class);
				crawl.populateCrawlLocs();
				
				crawlInfoList.add(crawl);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}			
        // Now that crawl(s) has been populated, trigger observers
        triggerObservable();

	}
    
    @Override
    public void onFetchFailure(String msg) {
        // Fetching has failed, so just update based on old data
        triggerObservable();
    }

    public void triggerObservable() {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards.
        setChanged();
        notifyObservers();
    }
      
}
