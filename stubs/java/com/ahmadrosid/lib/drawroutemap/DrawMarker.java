package com.ahmadrosid.lib.drawroutemap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for DrawMarker of the drawroutemap library, which no registry here serves. draw adds a
 * marker with that position, icon resource and title to the map. The context is not needed, since
 * the stand-in map draws nothing.
 */
public class DrawMarker {
    private static DrawMarker instance;

    public static DrawMarker getInstance(Context context) {
        if (instance == null) {
            instance = new DrawMarker();
        }
        return instance;
    }

    public void draw(GoogleMap map, LatLng location, int iconRes, String title) {
        map.addMarker(new MarkerOptions().position(location).title(title).icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }
}
