/*
 * Stand-in for Google Maps' UiSettings: keeps the gesture switches (the stand-in panel has no
 * gestures besides a tap).
 */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
