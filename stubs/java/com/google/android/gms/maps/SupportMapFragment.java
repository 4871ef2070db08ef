/*
 * Stand-in for Google Maps' SupportMapFragment (Play services are not served by any registry): a
 * support-v4 Fragment whose view is a plain panel drawn by the stand-in GoogleMap.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panel = new FrameLayout(inflater.getContext());
        map.attach(panel);
        return panel;
    }

    public GoogleMap getMap() {
        // Never null here; Google Maps returns null before the map is ready.
        return map;
    }
}
