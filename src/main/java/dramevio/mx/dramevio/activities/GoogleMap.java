/*
 * Shows one place on a map with its name and group beneath it. onCreate reads the coordinates,
 * description and group from the launching intent, adds a map fragment centred there at zoom 15
 * and requests the map asynchronously. onMapReady, called once the map has loaded, adds a marker
 * titled with the description at the same point and recentres on it. The coordinates are kept in
 * fields so both steps use the same values.
 */
package dramevio.mx.dramevio.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import dramevio.mx.dramevio.R;

@SuppressWarnings("deprecation")
public class GoogleMap extends AppCompatActivity implements OnMapReadyCallback {

    double lat, lng;
    String desc;
    String grupo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mapa);

        setTitle("Croquis");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent i = getIntent();
        // Missing extras default to 0, so an intent without coordinates centres the map at
        // latitude 0, longitude 0.
        lat = i.getDoubleExtra("lat", 0);
        lng = i.getDoubleExtra("lng", 0);
        desc = i.getStringExtra("desc");
        grupo = i.getStringExtra("grupo");

        LatLng latLng = new LatLng(lat, lng);

        // The starting camera is set in the options so the map opens on the point before
        // onMapReady runs.
        GoogleMapOptions googleMapOptions =
                new GoogleMapOptions()
                        .camera(CameraPosition.fromLatLngZoom(latLng, 15));

        MapFragment mapFragment = MapFragment.newInstance(googleMapOptions);
        FragmentTransaction fragmentTransaction =
                getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_cnt, mapFragment);
        fragmentTransaction.commit();
        // The marker waits for this callback because the map object only exists once it has
        // loaded.
        mapFragment.getMapAsync(this);

        TextView nombreCroquis = (TextView) findViewById(R.id.nombreCroquis);
        nombreCroquis.setText(desc);

        TextView grupoCroquis = (TextView) findViewById(R.id.grupoCroquis);
        grupoCroquis.setText(grupo);

    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {

        LatLng latlng = new LatLng(lat, lng);

        googleMap.addMarker(new MarkerOptions()
                .position(latlng)
                .title(desc));

        // newLatLng keeps the current zoom, so the zoom 15 set at creation stays unless the user
        // has changed it.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));

    }
}
