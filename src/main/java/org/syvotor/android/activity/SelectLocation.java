/*
 * Lets the user pick an address by moving a map. On each camera change a marker is drawn at the
 * camera's center, and a geocoding request for that point fills the address and house views. The
 * map is centred first on the city passed in and then, once, on the user's own location when it
 * first arrives; _firstTime links these two steps. If GPS is off, a dialog can open the system
 * location settings. Submit returns the address, city, house and an empty apartment, unless the
 * address still shows the searching placeholder; cancel returns RESULT_CANCELED.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.dialogs.CustomDialogs;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.task.GeocodeAddressTask;

public class SelectLocation extends SherlockFragmentActivity implements GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener {

	private CityHolder _city;
	private GoogleMap _map;
	private SupportMapFragment _mapFragment;
	private TextView _textAddress;
	private TextView _textHouse;
	private Marker _myLocationMarker;
	/**
	 * True until the first my-location fix has centred the map; while it stays true, each resume
	 * centres the map on the city again.
	 */
	private boolean _firstTime = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_location);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);
		
		_city = (CityHolder)getIntent().getSerializableExtra("city");
		
		((TextView)findViewById(R.id.textTitle)).setText(getString(R.string.title_select_address));
		((Button)findViewById(R.id.btnSubmit)).setText(getString(R.string.set));
		((Button)findViewById(R.id.btnCancel)).setText(getString(R.string.cancel));
		_textAddress = (TextView)findViewById(R.id.textAddress);
		_textHouse = (TextView)findViewById(R.id.textHouse);
		
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// Only the GPS provider is checked; choosing the positive button opens the location
		// settings, and the negative button does nothing.
		if (!gpsEnabled) {
			CustomDialogs.showAlertDialog(this, getString(R.string.title_gps), getString(R.string.msg_gps), false, gpsDialogPositive, gpsDialogNegative);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map is set up before centring because setCityLoc does nothing while the map is null.
		setUpMapIfNeeded();
		setCityLoc();
	}
	
	@Override
	public void onMyLocationChange(Location location) {
		/*Center user location*/
		if (_firstTime && _map != null) {
			// Only the first fix moves the camera, at the default zoom; later fixes leave the
			// user's panning alone.
			LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, Constants.ZOOM_LEVEL_DEFAULT));
			_firstTime = false;
		}
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		if (_map != null) {
			// The center is read from the map's current camera rather than from the position
			// argument.
			LatLng center = _map.getCameraPosition().target;
			setMyLocationMarker(center);
			
			// Query part of the reverse geocode URL; a center of 54.5, 25.25 gives
			// ?sensor=false&latlng=54.5,25.25.
			String ltlng = "?sensor=false&latlng=" + center.latitude + "," + center.longitude;
			
			TextView[] textViews = {_textAddress, _textHouse};
			// Both text views are handed to the task, which fills them; a new task starts on every
			// camera change.
			GeocodeAddressTask getAddress = new GeocodeAddressTask(this, textViews, "https://maps.googleapis.com/maps/api/geocode/json" + ltlng);
			getAddress.execute((String)null);
		}
	}
	
	private void enableLocationSettings() {
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }
	
	/*Set location to default user city*/
	private void setCityLoc() {
		if (_firstTime && _map != null) {
			LatLng loc = new LatLng(_city.getLat(), _city.getLng());
			// Uses zoom 14 here, whereas the first my-location jump uses
			// Constants.ZOOM_LEVEL_DEFAULT.
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 14.0f));
		}
	}
	
	/*Initialize map object*/
	private void setUpMapIfNeeded() {
		/*Do a null check to confirm that we have not already instantiated the map*/
		if (_mapFragment == null)
			_mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		// getMap can return null while the fragment is not ready, and setup is then tried again on
		// the next resume.
		if (_map == null && _mapFragment != null)
            _map = _mapFragment.getMap();
		// The listeners are registered again on every resume once the map exists.
		if (_map != null) 
			setUpMap();
	}
	
	private void setUpMap() {
		_map.setMyLocationEnabled(true);
		_map.getUiSettings().setMyLocationButtonEnabled(true);
		_map.getUiSettings().setMapToolbarEnabled(false);
		_map.getUiSettings().setCompassEnabled(false);
		_map.setOnMyLocationChangeListener(this);
		_map.setOnCameraChangeListener(this);
    }
	
	/*Update or add location marker*/
	private void setMyLocationMarker(LatLng position) {
		if (_map != null) {
			// The previous marker is removed first, so only one location marker is on the map at a
			// time.
			if (_myLocationMarker != null) _myLocationMarker.remove();
			_myLocationMarker = _map.addMarker(
					new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location_my)));
		}
	}
	
	public void btnClick(View view) {
		switch (view.getId()) {
		case R.id.btnSubmit:
			// While the address view shows the searching placeholder no address has been resolved,
			// so submit is refused with a toast.
			if (_textAddress.getText().toString().equals(getString(R.string.searching_address))) {
				Toast.makeText(this, getString(R.string.msg_must_select_address), Toast.LENGTH_LONG).show();
				break;
			}

			Intent returnIntent = new Intent();
			returnIntent.putExtra("address", _textAddress.getText().toString());
			// The city is taken from the address view's tag rather than its text.
			returnIntent.putExtra("city", _textAddress.getTag().toString());
			returnIntent.putExtra("house", _textHouse.getText().toString());
			returnIntent.putExtra("apartment", "");
			setResult(RESULT_OK, returnIntent);

			finish();
			break;
			
		case R.id.btnCancel: 
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	/*Open GPS settings panel*/
	private DialogInterface.OnClickListener gpsDialogPositive = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			enableLocationSettings();
		}
	};
	
	private DialogInterface.OnClickListener gpsDialogNegative = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) { }
	};
}
