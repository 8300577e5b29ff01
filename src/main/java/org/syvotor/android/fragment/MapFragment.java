/*
 * Base fragment that shows a Google map in a child SupportMapFragment and feeds it device
 * locations from the fused location provider. onActivityCreated finds the child map fragment or
 * adds one. onStart requests location updates, first asking for permission if neither coarse nor
 * fine location is granted, and then fetches the map asynchronously. onMapReady sets up the map
 * with this fragment as its location source. Each location result is stored and then passed to the
 * map's listener and to an optional extra listener. onStop removes the updates and the map
 * listeners and drops the map, so the next onStart fetches the map again.
 */
package org.syvotor.android.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.syvotor.R;

abstract public class MapFragment extends MainFragment
        implements LocationSource, OnMapReadyCallback {

    /**
     * Asks for high-accuracy fixes every 5 seconds (5 * 1000 ms), never more often than that, and
     * only once the device has moved at least 5 metres.
     */
    private static final LocationRequest REQUEST =
            new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 5 * 1000)
                .setMinUpdateIntervalMillis(5 * 1000)
                .setMinUpdateDistanceMeters(5)
                .build();

    private SupportMapFragment mapFragment;
    /**
     * Non-null only between onMapReady and onStop.
     */
    GoogleMap map;

    /**
     * Makes the first camera move happen once per fragment instance, not on each map setup after a
     * restart.
     */
    private boolean firstTime = true;

    /**
     * Set by the map through activate while this fragment is its location source, and cleared in
     * deactivate.
     */
    private OnLocationChangedListener onLocationChangedListener;
    private LocationListener onMyLocationChange;

    /**
     * Most recent fix from the callback; null until the first result arrives.
     */
    private Location location;

    private FusedLocationProviderClient locationClient;

    public Location getLocation() {

        return location;
    }

    private LocationCallback locationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {

            super.onLocationResult(locationResult);

            // getLastLocation can return null. The field is overwritten even then, but the null
            // check below skips forwarding.
            location = locationResult.getLastLocation();

            // The extra listener is called only when the map listener is also set, so it gets
            // nothing until the map activates this source.
            if (onLocationChangedListener != null && location != null) {

                onLocationChangedListener.onLocationChanged(location);

                if (onMyLocationChange != null) {
                    onMyLocationChange.onLocationChanged(location);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        locationClient = LocationServices.getFusedLocationProviderClient(getControllerActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return main;
    }

    @Override
    public void onStart() {
        super.onStart();

        requestLocationUpdates();

        setUpMapIfNeeded();
    }

    @Override
    public void onStop() {

        super.onStop();

        // A subclass has to set the extra listener again after each restart.
        onMyLocationChange = null;

        // Pairs with the request made in onStart, so no callbacks arrive while the fragment is
        // stopped.
        locationClient.removeLocationUpdates(locationCallback);

        if (map != null) {

            map.setOnCameraMoveStartedListener(null);
            map.setOnCameraIdleListener(null);

            map.setOnMarkerClickListener(null);

            // Dropping the map makes setUpMapIfNeeded fetch and set it up again on the next
            // onStart.
            map = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.fragment);

        // A null result means no child map fragment was restored from saved state, so a new one is
        // added; otherwise the restored one is reused.
        if (mapFragment == null) {

            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.fragment, mapFragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        // 1 is the request code passed in requestLocationUpdates; any other code goes to the
        // superclass.
        if (requestCode == 1) {

            // Either permission is enough. If neither was granted, nothing happens.
            if (ContextCompat.checkSelfPermission(getControllerActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getControllerActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                requestLocationUpdates();

                // If the map arrived before permission was granted, setUpMap left its my-location
                // layer off, so it is turned on here.
                if (map != null) {
                    map.setMyLocationEnabled(true);
                }
            }

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onMapReady(GoogleMap map) {

        this.map = map;

        setUpMap(map);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {

        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

        onLocationChangedListener = null;
    }

    private void requestLocationUpdates() {

        // When neither permission is granted, both are requested and the method returns.
        // onRequestPermissionsResult calls it again after the user answers.
        if (ContextCompat.checkSelfPermission(getControllerActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(getControllerActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getControllerActivity(),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION},
                1);

            return;
        }

        // Removing the callback first keeps it from being registered twice when this runs again,
        // for example after a permission grant while the fragment is started.
        locationClient.removeLocationUpdates(locationCallback);

        // Results arrive on the main looper, so the callback can update the map listeners
        // directly.
        locationClient.requestLocationUpdates(REQUEST,
                locationCallback, Looper.getMainLooper());
    }

    public void setMyLocationChange(LocationListener onMyLocationChange) {

        this.onMyLocationChange = onMyLocationChange;
    }

    private void setUpMapIfNeeded() {

        // Skipped when the map is already held or the child map fragment has not been created yet.
        if (map == null && mapFragment != null)
            mapFragment.getMapAsync(this);
    }

    private void setUpMap(GoogleMap map) {

        // The map takes its locations from activate and locationCallback instead of its own
        // provider.
        map.setLocationSource(this);

        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);

        // setMyLocationEnabled needs a location permission, so it is turned on here only when one
        // is granted.
        if (ContextCompat.checkSelfPermission(getControllerActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(getControllerActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

            map.setMyLocationEnabled(true);
        }

        if (firstTime) {

            // Opens at fixed coordinates, with the zoom level from the zoom_level_country
            // resource.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(55.16944, 23.88127),
                getResources().getInteger(R.integer.zoom_level_country)));
            firstTime = false;
        }
    }
}
