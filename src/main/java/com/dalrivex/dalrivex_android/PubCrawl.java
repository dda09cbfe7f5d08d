/*
 * Holds one pub crawl's data as private fields with get/set pairs: times and image data as
 * strings, the private and paid flags as ints, and a list of stops. Not every field has accessors
 * in this class.
 */
package com.dalrivex.dalrivex_android;

import java.util.ArrayList;

public class PubCrawl {
    private int CrawlKeyId;
    private int CrawlMasterUserId;
    private String Name;
    private String StartTime;
    private String EndTime;
    /**
     * Stored as an int, not a boolean.
     */
    private int IsPrivate;
    private String LocationName;
    private String Theme;
    private String Organizer;
    private int IsPaidEvent;
    /**
     * Image held as a string; this class does not decode it.
     */
    private String ImageData;
    private String ChallengeImageData;
    private String RouteName;
    private String Password;
    private String CreatedDate;
    private String PaidEventLink;
    private ArrayList<CrawlLocation> CrawlLocations;

    /**
     * Starts the stop list empty, so addCrawlLocation works on a new object.
     */
    public PubCrawl(){
        CrawlLocations = new ArrayList<CrawlLocation>();
    }

    public int getCrawlKeyId() {
        return CrawlKeyId;
    }
    public void setCrawlKeyId(int CrawlKeyId) {
        this.CrawlKeyId = CrawlKeyId;
    }

    public int getCrawlMasterUserId() {
        return CrawlMasterUserId;
    }
    public void setCrawlMasterUserId(int CrawlMasterUserId) {
        this.CrawlMasterUserId = CrawlMasterUserId;
    }

    public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }

    public String getStartTime() {
        return StartTime;
    }
    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }
    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public int getIsPrivate() {
        return IsPrivate;
    }
    public void setIsPrivate(int IsPrivate) {
        this.IsPrivate = IsPrivate;
    }

    public String getLocationName() {
        return LocationName;
    }
    public void setLocationName(String LocationName) {
        this.LocationName = LocationName;
    }

    public String getTheme() {
        return Theme;
    }
    public void setTheme(String Theme) {
        this.Theme = Theme;
    }

    public String getOrganizer() {
        return Organizer;
    }
    public void setOrganizer(String Organizer) {
        this.Organizer = Organizer;
    }

    public int getIsPaidEvent() {
        return IsPaidEvent;
    }
    public void setIsPaidEvent(int IsPaidEvent) {
        this.IsPaidEvent = IsPaidEvent;
    }

    public String getImageData() {
        return ImageData;
    }
    public void setImageData(String ImageData) {
        this.ImageData = ImageData;
    }

    public String getChallengeImageData() {
        return ChallengeImageData;
    }
    public void setChallengeImageData(String ChallengeImageData) {
        this.ChallengeImageData = ChallengeImageData;
    }

    public ArrayList<CrawlLocation> getCrawlLocations() {
        return CrawlLocations;
    }
    public void setCrawlLocations(ArrayList<CrawlLocation> CrawlLocations) {
        // Keeps the given list itself, so later addCrawlLocation calls append to that caller's
        // list.
        this.CrawlLocations = CrawlLocations;
    }
    /**
     * Appends to whatever list is currently held.
     */
    public void addCrawlLocation(CrawlLocation crawlLoc) {
        this.CrawlLocations.add(crawlLoc);
    }
}
