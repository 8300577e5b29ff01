/*
 * Shows the order held by the passed ClientHolder for confirmation, beside a map the user cannot
 * move. onCreate fills the text fields once. Each onResume prepares the map and, where
 * Functions.isNewVersion holds, centres it on the city and schedules drawRoute 1.5 seconds later
 * through a Handler. Submit either closes at once with RESULT_OK or first saves the departure
 * address as a favourite over a ServerClient connection, closing with RESULT_OK after either
 * server result. Cancel finishes without setting a result, so the caller gets the default
 * cancelled result.
 */
package org.syvotor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.FavoriteAddressHolder;
import org.syvotor.android.holder.OrderHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.protocol.QueryProtocol;

public class OrderConfirm extends SherlockFragmentActivity {

	private ClientHolder _client;
	/**
	 * Taken from _client in onCreate; every text field and the route come from it.
	 */
	private OrderHolder _order;
	private ServerClient _server;
	private TextView _textCity, _textDepartureAddress, _textArrivalAddress,
	_textTaxiCar, _textTaxiArrivalTime, _textComments, _textDistance, _textPrice;
	private CheckBox _cbRememberAddress;
	
	// GoogleMaps
	private SupportMapFragment _mapFragment;
	/**
	 * Stays null while the map is hidden on older devices or not yet available, so every map step
	 * checks it first.
	 */
	private GoogleMap _map;
	
	/**
	 * Created on the main thread with the activity, so posted tasks run on the UI thread where the
	 * map may be touched.
	 */
	private Handler _timeHandler = new Handler();
	private Runnable doDrawRouteTask = new Runnable() {
		public void run() {
			// Rechecked because the task runs 1.5 seconds after posting.
			if (_map != null) drawRoute();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_confirm);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);

		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		_order = _client.getOrder();

		_textCity = (TextView) findViewById(R.id.textCity);
		_textDepartureAddress = (TextView) findViewById(R.id.textDepartureAddress);
		_textArrivalAddress = (TextView) findViewById(R.id.textArrivalAddress);
		_textTaxiCar = (TextView) findViewById(R.id.textTaxiCar);
		_textTaxiArrivalTime = (TextView) findViewById(R.id.textTaxiArrivalTime);
		_textComments = (TextView) findViewById(R.id.textComments);
		_textDistance = (TextView) findViewById(R.id.textDistance);
		_textPrice = (TextView) findViewById(R.id.textPrice);
		_cbRememberAddress = (CheckBox) findViewById(R.id.cbRememberAddress);

		TextView textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setText(getString(R.string.title_confirm_order));

		// button text
		((Button)findViewById(R.id.btnSubmit)).setText(getString(R.string.ok));
		((Button)findViewById(R.id.btnCancel)).setText(getString(R.string.cancel));

		setConfirmOrder();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending route draw so it never runs after the activity is gone.
		_timeHandler.removeCallbacks(doDrawRouteTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on every resume because getMap can still return null on an earlier one.
		setUpMapIfNeeded();
		if (Functions.isNewVersion()) {
		    setCityLoc();
		    startDrawRoute(); // draw route after a short delay
		}
    }
	
	/**
	 * Centres on the order's city at zoom 14; the delayed drawRoute may then move the camera
	 * again.
	 */
	private void setCityLoc() {
		if (_map != null) {
			LatLng currentCityLoc = new LatLng(_order.getCity().getLat(), _order.getCity().getLng());
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					currentCityLoc, 14));
		}
    }
	
	// use this when diferent google maps versions
	private void setUpMapIfNeeded() {
	    if (_mapFragment == null) {
	        FragmentManager fm = getSupportFragmentManager();
	        _mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
	    }
	    
	    if (_mapFragment != null) {
            // Devices failing Functions.isNewVersion get the fragment hidden, so _map stays null
            // and nothing is drawn.
            if (!Functions.isNewVersion()) {
                // hide empty view for previous GMV2 devices
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().hide(_mapFragment).commit();
            } else {
                if (_map == null) {
                    _map = _mapFragment.getMap();
				}
				
                if (_map != null) {
                    setUpMap();
				}
            }
        }
	}
	
	private void setUpMap() {
		// user cannot interact with map by his own
        _map.getUiSettings().setZoomControlsEnabled(false);
		_map.getUiSettings().setCompassEnabled(false);
		_map.getUiSettings().setAllGesturesEnabled(false);
    }

	private void setConfirmOrder() {
		_textCity.setText(_order.getCity().getTitle());

		// Street and house joined by a space, with "-" and the apartment only when one is set:
		// "Main", "5", "12" gives "Main 5-12", and an empty apartment gives "Main 5".
		_textDepartureAddress.setText(
			_order.getAddressFrom().getStreet() + " " + 
			_order.getAddressFrom().getHouse() + 
			(_order.getAddressFrom().getApartment().length() > 0 ? "-" + _order.getAddressFrom().getApartment() : "")
		);
		
		_textArrivalAddress.setText(_order.getAddressTo().getStreet());
		// The house is appended only when the street is non-empty and the house is too; an empty
		// street leaves the field empty.
		if (_textArrivalAddress.getText().length() > 0) {
			String arrivalHouse = _order.getAddressTo().getHouse().length() > 0 ? " " + _order.getAddressTo().getHouse() : "";
			_textArrivalAddress.setText(_textArrivalAddress.getText() + arrivalHouse);
		}

		_textTaxiCar.setText(_order.getCar().getName());
		
		// Position 0 shows the arrival time's name; any other position shows its date and time
		// joined by a space.
		if (_order.getArrivalTime().getPosition() == 0) {
			_textTaxiArrivalTime.setText(_order.getArrivalTime().getName());
		} else {
			_textTaxiArrivalTime.setText(_order.getArrivalTime().getDate() + " " + _order.getArrivalTime().getTime());
		}

		_textComments.setText(_order.getComments());
		_textDistance.setText(_order.getDistance());
		_textPrice.setText(_order.getPrice());
	}
	
	private void startDrawRoute() {
		// Removing before posting leaves at most one pending draw, so quick successive resumes
		// draw once, 1500 ms after the last.
		_timeHandler.removeCallbacks(doDrawRouteTask);
		_timeHandler.postDelayed(doDrawRouteTask, 1500);
	}

	private void drawRoute() {
		// A non-empty arrival street selects the full route with both markers; otherwise only the
		// starting point is shown.
		boolean zoomOut = _order.getAddressTo().getStreet().length() > 0 ? true : false;

		ArrayList<HashMap<String, String>> routeDetails = _order.getRoute();
		// A null route leaves the map as it was, not cleared.
		if (routeDetails != null) {
			// Drawn on each resume: what an earlier resume drew is removed first.
			_map.clear();
			if (routeDetails.size() > 0) {
				_map.addMarker(new MarkerOptions().position(
						Functions.getLatLng(routeDetails.get(0))).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.marker_location_from)));
				// Without a destination the camera zooms to the first point at
				// Constants.ZOOM_LEVEL_DEFAULT.
				if (!zoomOut) {
					_map.animateCamera(CameraUpdateFactory.newLatLngZoom(
							Functions.getLatLng(routeDetails.get(0)), Constants.ZOOM_LEVEL_DEFAULT));
				}
			}
			// Every point goes into the red line of width 5 and into the bounds, and the end
			// marker goes on the last point. Three points give a two-segment line with markers on
			// points 0 and 2, and the camera fits all three inside map_route_padding.
			if (zoomOut && routeDetails.size() > 0) {
				ArrayList<LatLng> points = new ArrayList<LatLng>();
				PolylineOptions lineOptions = new PolylineOptions();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				for (int i = 0; i < routeDetails.size(); i++) {
					LatLng point = Functions.getLatLng(routeDetails.get(i));
					points.add(point);
					builder.include(point);
				}
				lineOptions.addAll(points);
				lineOptions.width(5);
				lineOptions.color(Color.RED);

				_map.addPolyline(lineOptions);
				_map.addMarker(new MarkerOptions().position(
						Functions.getLatLng(routeDetails
								.get(routeDetails.size() - 1))).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.marker_location_to)));

				LatLngBounds bounds = builder.build();
				_map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						(int) getResources().getDimension(R.dimen.map_route_padding)));
			}
		}
	}

	// if get any query only then we dismiss waiting dialog
	private void waitForAnswer() {
		// The thread sends the initialize query, polls every 100 ms until it is answered or the
		// connection closes, and sends the favourite address query only if the connection is still
		// open. It keeps the dialog until the connection closes.
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);

		new Thread() {

			@Override
			public void run() {
				// wait for welcome message and send initialize query
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				while (!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);

				if (!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getFavoriteAddressCreateQuery(_client), false);    // send favorite address query to server
				}

				// wait until send answer and then dismiss dialog
				while(!_server.isClosed()) Functions.sleep(100);

				// dismiss dialog
				waitForAnswer.dismiss();

			}

		}.start();
	}

	public void saveFavoriteAddress() {
		// Only the city and departure address are copied; the arrival address is not saved.
		FavoriteAddressHolder _favoriteAddressHolder = new FavoriteAddressHolder();

        _favoriteAddressHolder.setCity(_order.getCity());
        _favoriteAddressHolder.setStreet(_order.getAddressFrom().getStreet());
        _favoriteAddressHolder.setHouse(_order.getAddressFrom().getHouse());
        _favoriteAddressHolder.setApartment(_order.getAddressFrom().getApartment());

		// The create query is built from _client alone, so the address travels as the client's
		// tag.
		_client.setTag(_favoriteAddressHolder);
		_server = new ServerClient(this, _client, new CustomSocketServerActions());
		_server.execute();
	}

	private void openOrderStatus() {
		// The caller receives RESULT_OK with an empty intent.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public void btnClick(View v) {
		switch(v.getId()) {
			// Submit and Confirm order
			case R.id.btnSubmit: {
				// When checked, closing waits for the server reply handled by
				// CustomSocketServerActions.
				if (_cbRememberAddress.isChecked()) {
					saveFavoriteAddress();
				} else {
					openOrderStatus();
				}
			}
			break;

			// Cancel order, close this activity
			case R.id.btnCancel:
				finish();
			break;
		}
    }

	/**
	 * onConnected moves to the UI thread because waitForAnswer shows a dialog; both results close
	 * the screen with RESULT_OK.
	 */
	private class CustomSocketServerActions implements SocketServerActions {

		/*
		 * Has connected to server
		 */
		public void onConnected() {
			runOnUiThread(new Runnable() {
				public void run() {
					waitForAnswer();
				}
			});
		}

		/*
		 * When positive result get from server
		 */
		public void onPossitiveResult() {
			openOrderStatus();
		}

		/*
		 * When negative result get from server: the favourite address is not saved, but the
		 * order stays confirmed
		 */
		public void onNegativeResult() {
			openOrderStatus();
		}

	}

}
