/*
 * Holds one stop of a crawl as the server sends it: its position, its start as minutes after the
 * crawl begins, and its place in the sequence.
 */
package com.dalrivex.dalrivex_android;

//one stop of a crawl, named as the server names its fields
public class CrawlLocation {
    private int CrawlLocationId;
    private int CrawlKeyId;
    private String Name;
    private double Latitude;
    private double Longitude;
    /**
     * Minutes after the crawl's start. An offset of 180 on a crawl starting at 21:30 puts the stop
     * at 12:30AM in the Find a Crawl list.
     */
    private int StartTimeOffsetMin;
    private int SequenceNum;

    public String getName() {
        return Name;
    }
    public void setName(String Name) {
        this.Name = Name;
    }

    public double getLatitude() {
        return Latitude;
    }
    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }
    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public int getStartTimeOffsetMin() {
        return StartTimeOffsetMin;
    }
    public void setStartTimeOffsetMin(int StartTimeOffsetMin) {
        this.StartTimeOffsetMin = StartTimeOffsetMin;
    }

    public void setSequenceNum(int SequenceNum) {
        this.SequenceNum = SequenceNum;
    }
}
