/*
 * Shows a map centred on the client's city and, when Configs allows it, plots taxis in the visible
 * area with separate icons for free and busy ones. onResume prepares the map and either blocks it
 * with an overlay or opens a ServerClient. Once connected, a worker thread sends the initialize
 * query and starts a cycle in which doTaxiOnMapTask queries the visible bounds, throttled by the
 * query delay, and reschedules itself while the connection is open. Any server result, positive or
 * negative, stops the cycle and schedules a reconnect after the socket timeout unless the activity
 * is closing. onStop cancels the pending tasks and sends a bye query on its own thread.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.syvotor.Configs;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.CustomDialogs;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.protocol.QueryProtocol;

public class TaxiOnMap extends SherlockFragmentActivity implements GoogleMap.OnCameraChangeListener {

	/**
	 * Created while the activity is constructed on the UI thread, so the runnables posted from
	 * worker threads run on the UI thread.
	 */
	private Handler _timeHandler = new Handler();

	private GoogleMap _map;
	private SupportMapFragment _mapFragment;

	/**
	 * Each entry holds the keys "lat", "lng" and "isFree" that drawTaxiOnMap reads.
	 */
	private ArrayList<HashMap<String, Double>> _taxiOnMap;

	private ClientHolder _client;
	private CityHolder _city;

	private ServerClient _server;

	/**
	 * Set only by onCameraChange at or above the minimum zoom; while null, bounds queries are
	 * skipped but the cycle still reschedules.
	 */
	private LatLngBounds _currentBounds;

	/**
	 * Set in onStop so results arriving during shutdown schedule no reconnect; cleared again in
	 * onResume.
	 */
	private boolean _isClosing = false;
	/**
	 * Time in ms of the last bounds query sent; 0 lets the first one through at once.
	 */
	private long _lastQuery = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.taxi_on_map);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		// The client's tag must be a CityHolder; its coordinates centre the camera in setCityLoc.
		_city = (CityHolder) _client.getTag();

		((TextView) findViewById(R.id.textTitle)).setText(getString(R.string.title_taxi_on_map));
		((Button) findViewById(R.id.btnSubmit)).setText(getString(R.string.close));

		// The GPS prompt appears only when configs are loaded; otherwise onResume finishes the
		// activity.
		if (Configs.isLoaded()) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean statusGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!statusGps) {
				CustomDialogs.showAlertDialog(TaxiOnMap.this, getString(R.string.title_gps), getString(R.string.msg_gps), false, gpsDialogPositive, gpsDialogNegative);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!Configs.isLoaded()) {
			finish();
		} else {
			_isClosing = false;
			setUpMapIfNeeded();
			blockMap();
			setCityLoc();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Configs.getTaxiOnMapShow()) {
			_isClosing = true;
			_timeHandler.removeCallbacks(doRestartClientServer);
			_timeHandler.removeCallbacks(doTaxiOnMapTask);
			waitForAnswerBye();
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (_map != null) {
			// Zoom below the configured level snaps back to that level around the current target,
			// e.g. level 12 with the user at 10 animates back to 12; the change at 12 then takes
			// the else branch and queries.
			if (cameraPosition.zoom < Configs.getTaxiOnMapZoomLevel()) {
				_map.animateCamera(CameraUpdateFactory.newLatLngZoom(_map.getCameraPosition().target, Configs.getTaxiOnMapZoomLevel()));
			} else {
				if (Configs.getTaxiOnMapShow()) {
					_currentBounds = _map.getProjection().getVisibleRegion().latLngBounds;
					sendTaxiOnMapQuery();
				}
			}
		}
	}

	private class CustomSocketServerActions implements SocketServerActions {
		@Override
		public void onConnected() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					waitForAnswer();
				}
			});
		}

		@Override
		public void onPossitiveResult() {
			clientServerResult();
		}

		@Override
		public void onNegativeResult() {
			clientServerResult();
		}
	}

	private void waitForAnswerBye() {
		// The thread keeps the connection it closes; onResume may start a new one meanwhile.
		final ServerClient server = _server;
		new Thread() {
			@Override
			public void run() {
				// The bye query is sent only if the connection is still open; the thread then
				// waits until it closes.
				if (!server.isClosed())
					server.sendDataToNetwork(QueryProtocol.getByeQuery(_client), false);
				while (!server.isClosed()) {
					Functions.sleep(100);
				}
			}
		}.start();
	}

	private void waitForAnswer() {
		new Thread() {
			@Override
			public void run() {
				// Waits for the initialize answer or for closing before scheduling the first
				// bounds query 100 ms later.
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				while (!_server.isAnswered() && !_server.isClosed()) {
					Functions.sleep(100);
				}
				startTaxiOnMapQuery(100);
			}
		}.start();
	}

	private void sendTaxiOnMapQuery() {
		new Thread() {
			@Override
			public void run() {
				final long currTime = System.currentTimeMillis();
				// Throttle: with a query delay of 2000 ms and the last query at t=10000, only a
				// call after t=12000 sends; earlier calls skip sending but still reschedule.
				if (_currentBounds != null && _lastQuery + Configs.getTaxiOnMapQueryDelay() < currTime) {
					_lastQuery = currTime;
					if (!_server.isClosed())
						_server.sendDataToNetwork(QueryProtocol.getTaxiOnMapQuery(_client, _currentBounds.southwest.latitude, _currentBounds.southwest.longitude,
								_currentBounds.northeast.latitude, _currentBounds.northeast.longitude), true);
					while (!_server.isAnswered() && !_server.isClosed()) {
						Functions.sleep(100);
					}
				}
				// The cycle continues only while the connection is open.
				if (!_server.isClosed())
					startTaxiOnMapQuery(Configs.getReloadTaxiOnMapDelay());
			}
		}.start();
	}

	private void setCityLoc() {
		if (_map != null) {
			LatLng latLng = new LatLng(_city.getLat(), _city.getLng());
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Configs.getTaxiOnMapZoomLevel()));
		}
	}

	private void setUpMapIfNeeded() {
		if (_mapFragment == null) {
			_mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		}
		// _map stays null if getMap returns none; the next onResume retries, and the null checks
		// elsewhere skip map work meanwhile.
		if (_map == null && _mapFragment != null) {
			_map = _mapFragment.getMap();
		}
		if (_map != null) {
			setUpMap();
		}
	}

	private void setUpMap() {
		_map.setMyLocationEnabled(true);
		_map.getUiSettings().setMyLocationButtonEnabled(true);
		_map.getUiSettings().setMapToolbarEnabled(false);
		_map.getUiSettings().setCompassEnabled(false);
		_map.setOnCameraChangeListener(this);
	}

	private void blockMap() {
		// With the feature off, the overlay is shown, map interaction is disabled and no server
		// connection is opened.
		if (!Configs.getTaxiOnMapShow()) {
			((RelativeLayout) findViewById(R.id.viewMsgBackground)).setVisibility(View.VISIBLE);
			if (_map != null) {
				_map.setMyLocationEnabled(false);
				_map.getUiSettings().setMyLocationButtonEnabled(false);
				_map.getUiSettings().setZoomControlsEnabled(false);
				_map.getUiSettings().setAllGesturesEnabled(false);
			}
		} else {
			startClientServer();
		}
	}

	private void enableLocationSettings() {
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	private Runnable doTaxiOnMapTask = new Runnable() {
		public void run() {
			sendTaxiOnMapQuery();
		}
	};

	private void startClientServer() {
		// Cleared before every connection, including reconnects from doRestartClientServer.
		_client.setShowErrorMsg(false);
		_server = new ServerClient(this, _client, new CustomSocketServerActions());
		_server.execute();
	}

	private void startTaxiOnMapQuery(long delay) {
		// Removing first keeps at most one pending bounds query: 100 ms after initialize, then the
		// reload delay after each query.
		_timeHandler.removeCallbacks(doTaxiOnMapTask);
		_timeHandler.postDelayed(doTaxiOnMapTask, delay);
	}

	public void setTaxiOnMap(ArrayList<HashMap<String, Double>> taxiOnMap) {
		_taxiOnMap = taxiOnMap;
	}

	private void drawTaxiOnMap() {
		if (_map != null && _taxiOnMap != null) {
			for (int i = 0; i < _taxiOnMap.size(); i++) {
				HashMap<String, Double> item = _taxiOnMap.get(i);
				LatLng latLng = new LatLng(item.get("lat"), item.get("lng"));
				// isFree is a Double: 0 means busy, any other value free; a missing key would
				// unbox null and throw.
				boolean isFree = item.get("isFree") == 0 ? false : true;
				if (isFree) {
					_map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi_free)));
				} else {
					_map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi_used)));
				}
			}
		}
	}

	public void drawAllTaxiOnMap() {
		// clear removes every marker before the full stored list is drawn again.
		_map.clear();
		drawTaxiOnMap();
	}

	private Runnable doRestartClientServer = new Runnable() {
		public void run() {
			startClientServer();
		}
	};

	/**
	 * Both result callbacks end here, so while the activity is visible a finished connection is
	 * replaced after Configs.getSocketConnectTimeout() ms.
	 */
	private void clientServerResult() {
		if (!_isClosing) {
			_timeHandler.removeCallbacks(doTaxiOnMapTask);
			_timeHandler.removeCallbacks(doRestartClientServer);
			_timeHandler.postDelayed(doRestartClientServer, Configs.getSocketConnectTimeout());
		}
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			finish();
			break;
		}
	}

	private DialogInterface.OnClickListener gpsDialogPositive = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			enableLocationSettings();
		}
	};
	/**
	 * Declining leaves the map open and the location settings unchanged.
	 */
	private DialogInterface.OnClickListener gpsDialogNegative = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

}
