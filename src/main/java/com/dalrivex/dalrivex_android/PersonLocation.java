/*
 * Carries one crawler's id, alias and last known latitude and longitude as the server reports
 * them; the alias can only be read here, and the id can only be set.
 */
package com.dalrivex.dalrivex_android;

//a crawler's last known position, named as the server names its fields
public class PersonLocation {
    private int UserId;
    private String Alias;
    private double Latitude;
    private double Longitude;

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public String getAlias() {
        return Alias;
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
}
