/*
 * Holds one crawl's details and, on request, its list of locations fetched from the server.
 * populateCrawlLocs starts a FetchDataTask with this object as its listener. onFetchComplete then
 * parses the returned JSON array into CrawlLocation objects with Gson and replaces CrawlLocations.
 * Until a fetch completes or setCrawlLocations is called, the list is null.
 */
package com.dalrivex.dalrivex_android;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Crawl implements FetchDataListener {
    private int CrawlKeyId;
    private String Name;
    private String StartTime;
    private String EndTime;
    private int ActiveCrawlerCount;
    private int BarCount;
    /**
     * Distance is kept as text, as are the start and end times.
     */
    private String DistanceFromCrawlInMiles;
    private String LocationName;
    private String ImageData;
    private String StartLocation;
    private boolean IsPrivate;
    private String CreatedBy;
    private String Theme;
    private String Organizer;
    private boolean IsPaidEvent;
    private String PaidEventLink;


    /**
     * Null until it is set or fetched; addCrawlLocation needs it to be non-null.
     */
    private ArrayList<CrawlLocation> CrawlLocations;
    /**
     * Built from BuildConfig.API_URL when each Crawl is created, so it follows the
     * dalrivex.api.url system property read when BuildConfig is initialised.
     */
    private String locationUrl = BuildConfig.API_URL + "CrawlLocations/";

    /**
     * Crawl ID getter method
     */
    public int getCrawlId() {
        // Returns CrawlKeyId, the same id sent in the locations query.
        return CrawlKeyId;
    }

    /**
     * Crawl ID setter
     */
    public void setCrawlKeyId(int CrawlKeyId) {
        this.CrawlKeyId = CrawlKeyId;
    }

    /**
     * Crawl Name Getter
     */
    public String getName() {
        return Name;
    }

    /**
     * Crawl Name setter
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * Crawl StartTime Getter
     */
    public String getStartTime() {
        return StartTime;
    }

    /**
     * Crawl StartTime setter
     */
    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    /**
     * Crawl EndTime Getter
     */
    public String getEndTime() {
        return EndTime;
    }

    /**
     * Crawl EndTime setter
     */

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    /**
     * Crawl ActiveCrawlerCount Getter
     */
    public int getActiveCrawlerCount() {
        // ActiveCrawlerCount, BarCount and DistanceFromCrawlInMiles have getters but no setters in
        // this class.
        return ActiveCrawlerCount;
    }

    /**
     * Crawl BarCount Getter
     */
    public int getBarCount() {
        return BarCount;
    }

    /**
     * Crawl DistanceFromCrawlInMiles Getter
     */
    public String getDistanceFromCrawlInMiles() {
        return DistanceFromCrawlInMiles;
    }

    public String getImageData() {
        return ImageData;
    }

    public void setImageData(String ImageData) {
        this.ImageData = ImageData;
    }

    public void setStartLocation(String StartLocation) {
        this.StartLocation = StartLocation;
    }

    public String getStartLocation() {
        return StartLocation;
    }


    /**
     * Crawl IsPrivate Getter
     */
    public boolean getIsPrivate() {
        return IsPrivate;
    }

    /**
     * Crawl IsPrivate setter
     */
    public void setIsPrivate(boolean IsPrivate) {
        this.IsPrivate = IsPrivate;
    }

    /**
     * Crawl CreatedBy Getter
     */
    public String getCreatedBy() {
        return CreatedBy;
    }

    /**
     * Crawl CreatedBy setter
     */
    public void setCreatedBy(String CreatedBy) {
        this.CreatedBy = CreatedBy;
    }


    /**
     * Crawl LocationName Getter
     */
    public String getLocationName() {
        return LocationName;
    }

    /**
     * Crawl LocationName Setter
     */
    public void setLocationName(String LocationName) {
        this.LocationName = LocationName;
    }

    /**
     * Crawl Theme getter
     */
    public String getTheme() {
        return Theme;
    }

    /**
     * Crawl Theme setter
     */
    public void setTheme(String Theme) {
        this.Theme = Theme;
    }

    /**
     * Crawl Organizer getter
     */
    public String getOrganizer() {
        return Organizer;
    }

    /**
     * Crawl Organizer setter
     */
    public void setOrganizer(String Organizer) {
        this.Organizer = Organizer;
    }

    /**
     * Crawl IsPaidEvent getter
     */
    public boolean getIsPaidEvent() {
        return IsPaidEvent;
    }

    /**
     * Crawl IsPaidEvent setter
     */
    public void setIsPaidEvent(boolean IsPaidEvent) {
        this.IsPaidEvent = IsPaidEvent;
    }

    /**
     * Crawl Locations Getter
     */
    public ArrayList<CrawlLocation> getCrawlLocations() {
        // Returns the held list itself, so changes the caller makes show up here.
        return CrawlLocations;
    }

    /**
     * Crawl CrawlLocations setter
     */
    public void setCrawlLocations(ArrayList<CrawlLocation> CrawlLocations) {
        this.CrawlLocations = CrawlLocations;
    }

    /**
     * Add a crawl location to the list
     */
    public void addCrawlLocation(CrawlLocation crawlLoc) {
        // Throws NullPointerException if no list has been set or fetched yet.
        CrawlLocations.add(crawlLoc);

    }


    /**
     * Populate CrawlLocations
     *         from JSON API call
     */
    public void populateCrawlLocs() {
        FetchDataTask fetchTask = new FetchDataTask(this);
        // For CrawlKeyId 7 this requests locationUrl followed by "?id=7"; the result comes back
        // through onFetchComplete or onFetchFailure.
        fetchTask.execute(locationUrl + "?id=" + Integer.toString(CrawlKeyId));


    }

    @Override
    public void onFetchComplete(String data) {
        try {
            // The body must be a JSON array; anything else throws JSONException before the list is
            // replaced.
            JSONArray crawlLocations = new JSONArray(data);
            Gson gson = new Gson();
            // The list is replaced before the loop, so a JSONException partway through leaves only
            // the locations parsed so far.
            CrawlLocations = new ArrayList<CrawlLocation>();
            for (int i = 0; i < crawlLocations.length(); ++i) {
                JSONObject crawlObj = crawlLocations.getJSONObject(i);
                // Each element is turned back into text and mapped by Gson onto CrawlLocation's
                // fields.
                CrawlLocation crawlLoc = gson.fromJson(crawlObj.toString(), CrawlLocation.class);
                CrawlLocations.add(crawlLoc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed fetch leaves CrawlLocations as it was.
     */
    @Override
    public void onFetchFailure(String msgBody) {
    }

    @Override
    public String toString() {
        // Unset fields print as "null", so a crawl with only its Name and id 7 set yields the name
        // followed by " 7 null null".
        return Name + " " + Integer.toString(CrawlKeyId) + " " + StartTime + " " + StartLocation;
    }
}
