/*
 * Stand-in for Google Maps' GoogleMap: keeps the camera and the markers and shows them as text on
 * a plain panel; a tap on the panel reaches the OnMapClickListener with the camera's target, and
 * showInfoWindow puts the InfoWindowAdapter's view on the panel. No tiles are drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private OnMapClickListener clickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private FrameLayout panel;

    void attach(FrameLayout panel) {
        this.panel = panel;
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the camera target, not the tapped point as Google Maps does.
                    clickListener.onMapClick(target);
                }
            }
        });
        render();
    }

    public void setMapType(int type) {
        // Only stored and printed in the label; Google Maps changes the drawn map tiles.
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        render();
    }

    public void stopAnimation() {
        // The camera moves at once, so there is never an animation to stop.
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called by Marker.showInfoWindow. */
    public void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        render();
    }

    private void render() {
        if (panel == null) {
            return;
        }
        panel.removeAllViews();
        panel.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        TextView label = new TextView(panel.getContext());
        label.setTextColor(Color.BLACK);
        label.setPadding(16, 16, 16, 16);
        StringBuilder text = new StringBuilder("Mapa (tipo " + mapType + ") " + target + " zoom " + zoom);
        for (Marker marker : markers) {
            text.append("\n\u25CF ").append(marker.getTitle());
            if (marker.getIcon() != null) {
                // The one label holds one icon, so the last marker with an icon wins; Google Maps
                // draws each marker's own icon.
                label.setCompoundDrawablesWithIntrinsicBounds(marker.getIcon().getResourceId(), 0, 0, 0);
            }
        }
        label.setText(text);
        panel.addView(label);
        if (infoWindowMarker != null) {
            View window = null;
            if (infoWindowAdapter != null) {
                window = infoWindowAdapter.getInfoWindow(infoWindowMarker);
                if (window == null) {
                    window = infoWindowAdapter.getInfoContents(infoWindowMarker);
                }
            }
            if (window == null) {
                TextView plain = new TextView(panel.getContext());
                plain.setText(infoWindowMarker.getTitle() + "\n" + infoWindowMarker.getSnippet());
                window = plain;
            }
            window.setBackgroundColor(Color.WHITE);
            panel.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
