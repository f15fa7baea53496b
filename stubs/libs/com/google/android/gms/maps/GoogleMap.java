/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps needs Google Play services on a device).
 * It draws no map: it keeps the camera target and the markers it is given and shows them as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final TextView view;
    private LatLng camera;
    private final List<MarkerOptions> markers = new ArrayList<>();

    GoogleMap(TextView view, LatLng camera) {
        this.view = view;
        this.camera = camera;
        show();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.target;
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Mapa: ").append(camera);
        for (MarkerOptions marker : markers) {
            text.append("\nMarcador: ").append(marker);
        }
        view.setText(text);
    }
}
