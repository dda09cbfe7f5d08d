/* Stand-in for Google Maps' UiSettings: keeps the switches that the app sets. */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean compassEnabled;
    public boolean zoomControlsEnabled = true;
    public boolean allGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
