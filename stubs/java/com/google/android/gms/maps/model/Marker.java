/* Stand-in for Google Maps' Marker: its title, place, icon and info window, on its map. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    public final String title;
    public final LatLng position;
    public final boolean draggable;
    public BitmapDescriptor icon;
    public boolean infoWindowShown;
    public boolean removed;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * This stub only sets a flag, while the Maps SDK shows an info window only for a visible
     * marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public void remove() {
        removed = true;
        map.markers.remove(this);
    }
}
