/*
 * Process-wide holder of the locations of the crawl that MyCrawlsManager currently holds,
 * refetching them when that crawl's id changes and notifying observers when the list is replaced
 * or cleared. A null list means there is no crawl or a new crawl's locations have not arrived yet.
 * Readers get a new list from getCrawlLocations rather than the held one.
 */
package com.dalrivex.dalrivex_android;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCrawlLocationManager extends Observable implements Observer, FetchDataListener
{
	private static MyCrawlLocationManager instance = null;
	private String locationUrl = BuildConfig.API_URL + "CrawlLocations/"; 
	private ArrayList<CrawlLocation> crawlLocations;
	private MyCrawlsManager crawlManager;
	
	/**
	 * Crawl whose locations are held or being fetched; compared by id in update to tell a new
	 * crawl from the same one.
	 */
	private Crawl crawl;

	private MyCrawlLocationManager()
	{
		this.crawlManager = MyCrawlsManager.getInstance();
		crawlManager.addObserver(this);
		this.crawl = crawlManager.getCrawl();
		updateMyCrawlLocations();
	}

	public static MyCrawlLocationManager getInstance() 
	{
		if (instance == null) 
		{
			instance = new MyCrawlLocationManager();
		}
		return instance;
	}

	/**
	 * Crawl gone: the list is cleared and observers are told. First crawl, or an id change such as
	 * 4 to 9: the list is cleared and refetched. Same id: nothing happens.
	 */
	@Override
	public void update(Observable observable, Object data) 
	{
		if(crawlManager.getCrawl() == null)
		{
			crawlLocations = null;
			triggerObservable();
		}
		else if(this.crawl == null)
		{
			this.crawl = crawlManager.getCrawl();
			// Cleared before the fetch so readers get null rather than the previous crawl's
			// locations until the reply arrives.
			crawlLocations = null;
			updateMyCrawlLocations();
		}
		else if(crawlManager.getCrawl().getCrawlId() != this.crawl.getCrawlId())
		{
			this.crawl = crawlManager.getCrawl();
			crawlLocations = null;
			updateMyCrawlLocations();
		}
	}

	public void updateMyCrawlLocations()
	{
		if(crawl != null)
		{
			FetchDataTask fetchTask = new FetchDataTask(this);
			// For crawl id 4 the query is "?id=4".
			fetchTask.execute(locationUrl+"?id="+crawl.getCrawlId());
		}
		else
		{
			crawlLocations = null;
			triggerObservable();
		}
	}
	
	/**
	 * Returns a new list holding the same elements, so callers can add or remove entries without
	 * touching the held list; null passes through as null.
	 */
	public ArrayList<CrawlLocation> getCrawlLocations()
	{
		ArrayList<CrawlLocation> crawlLocs;
		if(crawlLocations != null)
		{
			crawlLocs = new ArrayList<CrawlLocation>();
			for(int i=0; i < crawlLocations.size(); i++)
			{
				crawlLocs.add(crawlLocations.get(i));
			}
		}
		else
		{
			crawlLocs = null;
		}
		return crawlLocs;
	}

	@Override
	public void onFetchComplete(String data) 
	{
		try
		{
			JSONArray crawlLocs = new JSONArray(data);
			Gson gson = new Gson(); // convert string to json object
			// The held list is replaced wholesale on each reply; a JSON error leaves the previous
			// value in place and notifies no one.
			crawlLocations = new ArrayList<CrawlLocation>();
			
			for(int i=0; i < crawlLocs.length(); i++)
			{
				JSONObject crawlObj = crawlLocs.getJSONObject(i);
				CrawlLocation crawlLoc = gson.fromJson(crawlObj.toString(), CrawlLocation.class);
				crawlLocations.add(crawlLoc);
			}
			triggerObservable();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onFetchFailure(String msg) 
	{
		
	}
	
	public void triggerObservable()
	{		
		setChanged();
		notifyObservers();
	}
}
