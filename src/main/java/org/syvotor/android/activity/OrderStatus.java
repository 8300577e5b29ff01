/*
 * Shows the live state of one taxi order on a map and keeps it in sync with the server through a
 * ServerClient connection. onResume sets up the map, schedules the route drawing, restores any
 * known status and, once ready, opens a connection. onConnected then runs waitForAnswer, which
 * sends the initialize query and either creates the order, repeats a cancelled one, or starts the
 * status poll loop: orderStatus posts doOrderStatusTask to _timeHandler, and sendOrderStatusQuery
 * reschedules it after each answer. Worker threads busy-wait on isAnswered/isClosed and mutate the
 * shared _client holder, hopping to the UI thread for dialogs. When a connection ends,
 * clientServerResult either reconnects or closes the screen, and onStop sends a bye query.
 */
package org.syvotor.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.syvotor.Configs;
import org.syvotor.Constants;
import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.CustomDialogs;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.CancelReasonHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.OrderHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.protocol.QueryProtocol;

public class OrderStatus extends SherlockFragmentActivity implements GoogleMap.OnMyLocationChangeListener {
	/**
	 * Last status flag that showEncourage has announced. findCurrentEncourage returns this value
	 * when no 0x200/0x400/0x800 bit is set, so 256 acts as "nothing announced yet". Example: the
	 * first status carrying 0x400 gives 0x400, which differs from 256, so a toast is shown and
	 * 0x400 is stored; later polls with the same bit show nothing.
	 */
	private int _lastEncourage = 256;
	/**
	 * Value last passed to showOrderStatus; the cancel branch checks whether it was 1 to decide
	 * between offering a repeat and closing.
	 */
	private int _orderStatusOld = -1;
	/**
	 * Id of the cancelled order to be repeated, or -1. waitForAnswer sends a repeat instead of a
	 * create when it is set, and the repeat thread resets it to -1 after the answer.
	 */
	private int _oldOrderId = -1;
	/**
	 * Event time of the previous back press, used for the press-twice-to-exit check.
	 */
	private long _lastPressedTime;
	/**
	 * Gate for starting a connection from onResume. It is set once GPS is on or either GPS dialog
	 * button is pressed, and cleared while the repeat dialog waits.
	 */
	private boolean _isReady = false;
	/**
	 * Set by the cancel status so the status poll thread stops rescheduling itself; reset after a
	 * create or repeat is answered.
	 */
	private boolean _isCanceled = false;
	/**
	 * While true, clientServerResult neither reconnects nor closes, so an ending connection caused
	 * by onStop or the repeat dialog is ignored.
	 */
	private boolean _isClosing = false;
	private ServerClient _server;
	/**
	 * Callbacks of the newest connection; CustomSocketServerActions compares itself with this
	 * field to drop results from older connections.
	 */
	private SocketServerActions _serverActions;
	/**
	 * All delayed work (route, driver panel, status poll, reconnect) goes through this one
	 * handler, so it can be cancelled by runnable reference.
	 */
	private Handler _timeHandler = new Handler();
	private GoogleMap _map;
	private SupportMapFragment _mapFragment; 
	private AlertDialog _cancelReasonDialog;
	private AlertDialog _orderRepeatDialog;
	/**
	 * Titles in the order shown in the cancel dialog, so the dialog's "which" index can be mapped
	 * back to a reason.
	 */
	private ArrayList<String> _cancelReasonDialogItems;
	private ProgressDialog _searchingTaxiDialog;
	private ClientHolder _client;
	private CancelReasonHolder[] _cancelReason;
	private TextView _textDriverPhone;
	private TextView _textDriverCarModel;
	private TextView _textDriverCarColor;
	private TextView _textDriverCarNumber;
	private RelativeLayout _layoutMain;
	private RelativeLayout _layoutDriverInfo;
	private CheckBox _cbShowDriverInfo;
	private CheckBox _cbTrackMe;
	private CheckBox _cbTrackDriver;
	private Marker _driverMarker;
	private Button _btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_status);
		
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(R.layout.menu_top_title);
		
		// The database is opened only to read the cancel reasons and is closed right after.
		MainDBAdapter db = new MainDBAdapter(this);
		db.open();
		// The "client" extra is used without null checks throughout the class, so the starting
		// intent must carry it.
		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		_cancelReason = db.getCancelReason();
		db.close();
		
		((TextView) findViewById(R.id.textTitle)).setText(getString(R.string.title_order_status));
		((Button) findViewById(R.id.btnSubmit)).setText(getString(R.string.cancel));		
		
		_layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
		_layoutDriverInfo = (RelativeLayout) findViewById(R.id.layoutDriverInfo);
		_cbShowDriverInfo = (CheckBox) findViewById(R.id.cbShowDriverInfo);
		_cbTrackMe = (CheckBox) findViewById(R.id.cbTrackMe);
		_cbTrackDriver = (CheckBox) findViewById(R.id.cbTrackDriver);
		_textDriverPhone = (TextView) findViewById(R.id.textDriverPhone);
		_textDriverCarModel = (TextView) findViewById(R.id.textDriverCarModel);
		_textDriverCarColor = (TextView) findViewById(R.id.textDriverCarColor);
		_textDriverCarNumber = (TextView) findViewById(R.id.textDriverCarNumber);
		_btnCancel = (Button) findViewById(R.id.btnSubmit);

		// Without loaded configs onResume finishes the screen, so nothing is prepared. With GPS
		// off, the dialog's buttons set _isReady and start the connection themselves; otherwise
		// onResume starts it.
		if(Configs.isLoaded()) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if(!gpsEnabled) {
				CustomDialogs.showAlertDialog(
						this, getString(R.string.title_gps), getString(R.string.msg_gps), false, gpsDialogPositive, gpsDialogNegative);
			} else {
				_isReady = true;
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here prevents dialogs from outliving the destroyed activity window.
		if(_orderRepeatDialog != null) _orderRepeatDialog.dismiss();
		if(_searchingTaxiDialog != null) _searchingTaxiDialog.dismiss();
	}

	@Override
	protected void onResume() {
        super.onResume();
        if(!Configs.isLoaded()) {
        	finish();
        } else {
        	// Cleared so results of the connection started below are acted on again after a
        	// previous onStop.
        	_isClosing = false;
            // The map is set up first because setCityLoc and the route task need _map. The route
            // is drawn 1.5 s later and may move the camera away from the city centre.
            setUpMapIfNeeded();
        	setCityLoc();
        	startDrawRoute();
        	checkResumeStatus();
    		// If the GPS dialog is still open, its buttons start the connection instead.
    		if(_isReady) {
        		startClientServer();
        	}
        }
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Marked as closing before the bye is sent, so the connection ending because of it does
		// not trigger a reconnect or close the screen.
		_isClosing = true;
		_timeHandler.removeCallbacks(doDrawRouteTask);
		_timeHandler.removeCallbacks(doShowDriverInfoTask);
	    waitForAnswerBye();
	}

	@Override
	public void onMyLocationChange(Location location) {
		if(_map != null) {
			// Keeps the current zoom; zoomMyLocation moves the camera only while "track me" is
			// checked.
			zoomMyLocation(location, _map.getCameraPosition().zoom);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// First press shows a hint and records its time. A second ACTION_DOWN within
					// EXIT_PERIOD of it closes with CLOSE_STATUS_EXIT. Only ACTION_DOWN is
					// consumed; other actions return false.
					if(event.getDownTime() - _lastPressedTime < Constants.EXIT_PERIOD) {
				    	close(Constants.CLOSE_STATUS_EXIT);
					} else {
						Toast.makeText(this, getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
						_lastPressedTime = event.getEventTime();
					}
					return true;
			}
		}
		return false;
	}
	
	private void setCityLoc() {
		if(_map != null) {
			// Centres on the order's city at zoom 14 until a route or tracking moves the camera.
			LatLng latLng = new LatLng(_client.getOrder().getCity().getLat(), _client.getOrder().getCity().getLng());
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
		}
	}

	private void enableLocationSettings() {
	    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    startActivity(settingsIntent);
	}

    /**
     * Obtains the map from the map fragment if it has not been obtained yet and configures it.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (_mapFragment == null) {
            // Try to obtain the map from the SupportMapFragment.
            _mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        }
        // _map stays null until the fragment returns one. Every map user checks it, and setUpMap
        // is reapplied on each resume.
        if (_map == null && _mapFragment != null) {
            _map = _mapFragment.getMap();
        }
        if (_map != null) {
            setUpMap();
        }
    }
    
    /**
     * Enables the my-location layer and button, hides the toolbar and compass
     * and listens for location changes.
     * <p>
     * Must only be called when {@link #_map} is not null.
     */
    private void setUpMap() {
    	_map.setMyLocationEnabled(true);
    	_map.getUiSettings().setMyLocationButtonEnabled(true);
    	_map.getUiSettings().setMapToolbarEnabled(false);
    	_map.getUiSettings().setCompassEnabled(false);
    	_map.setOnMyLocationChangeListener(this);
    }
    
    private void setDriverMarker(LatLng latLng) {
    	if(_map != null) {
    		if(_driverMarker != null) {
    			// The old marker is removed so only one taxi marker is ever on the map.
    			_driverMarker.remove();
    		}
    		_driverMarker = _map.addMarker(
	    			new MarkerOptions()
	    			.position(latLng)
	    			.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_taxi_free))
	    		);
    	}
    }
    
    private void zoomMyLocation(Location location, float zoom) {
    	// A null location means no fix yet. Callers guarantee _map is non-null, since it is used
    	// unchecked here.
    	if(location != null && _cbTrackMe.isChecked()) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    	}
    }
    
    private void zoomDriverLocation(LatLng latLng, float zoom) {
    	// Moves only while "track driver" is checked; callers check _map first.
    	if(_cbTrackDriver.isChecked()) {
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    	}
    }
	
	private Runnable doDrawRouteTask = new Runnable() {
        public void run() {
        	if(_map != null) {
            	drawRoute();
        	}
        }
    };
    
	private void startDrawRoute() {
		// Removing before posting keeps at most one pending route task across repeated resumes.
		_timeHandler.removeCallbacks(doDrawRouteTask);
    	_timeHandler.postDelayed(doDrawRouteTask, 1500);
	}

	private Runnable doShowDriverInfoTask = new Runnable() {
        public void run() {
        	showDriverInfo();
        }
    };
    
	private void startShowDriverInfo() {
		// Same single-pending pattern as the route task, with the same 1.5 s delay.
		_timeHandler.removeCallbacks(doShowDriverInfoTask);
    	_timeHandler.postDelayed(doShowDriverInfoTask, 1500);
	}

    private void waitForAnswer() {
		// Runs on its own thread because it busy-waits on the connection. After the initialize
		// exchange it routes by order state: no id with a remembered old id repeats, no id
		// otherwise creates, and an existing id starts polling after 100 ms.
		new Thread() {
			public void run() {
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);
				
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				
				if(_client.getOrder().getId() == -1) {
					if(_oldOrderId > -1) {
						orderRepeat();
					} else {
						orderCreate();
					}
				} else {
					orderStatus(100);
				}
			}
		}.start();
    }
    
    private void waitForAnswerBye() {
    	_timeHandler.removeCallbacks(doOrderStatusTask);
    	_timeHandler.removeCallbacks(doRestartClientServer);
    	// No connection has been started yet
    	if(_server == null) return;
    	// The thread keeps the connection it closes; a resume or repeat may start a new one meanwhile.
    	final ServerClient server = _server;
		// Waits for any exchange in progress, sends the bye with error messages off, then waits
		// until the connection reports closed.
		new Thread() {
			public void run() {
				while(!server.isAnswered() && !server.isClosed()) Functions.sleep(100);
				if(!server.isClosed()) {
					_client.setShowErrorMsg(false);
					server.sendDataToNetwork(QueryProtocol.getByeQuery(_client), false);
				}
				while(!server.isClosed()) Functions.sleep(100);
			}
		}.start();
    }
    
    private View.OnClickListener orderCancelResult = new View.OnClickListener() {
        public void onClick(View v) {
        	// The cancel button of the searching dialog swaps that dialog for the reason dialog;
        	// cancelReasonNegative shows it again if the order is still searching.
        	_searchingTaxiDialog.dismiss();
        	_cancelReasonDialog = CustomDialogs.selectCancelReasonDialog(
        			OrderStatus.this, 
        			getString(R.string.title_select_cancel_reason), 
        			formatCancelReasonItems(),
        			cancelReasonItemClick, cancelReasonPositive, cancelReasonNegative
        		);
        }
    };

    private View.OnClickListener orderRepeatPositive = new View.OnClickListener() {
        public void onClick(View v) {
        	_orderRepeatDialog.dismiss();
        	// Returns the order to its unsent state while remembering the old id, so the new
        	// connection's waitForAnswer sends a repeat query. Clearing _isClosing makes that
        	// connection's result count again.
        	_isClosing = false;
    		_isReady = true;
    		OrderHolder order = _client.getOrder();
    		_oldOrderId = order.getId();
    		order.setId(-1);
    		order.setStatus(-1);
    		order.setCancelReason("");
    		order.setCancelReasonId(-1);
    		_client.setDriver(new DriverHolder());
    		_client.setShowErrorMsg(true);
    		startClientServer();
        }
    };

    private View.OnClickListener orderRepeatNegative = new View.OnClickListener() {
        public void onClick(View v) {
        	_orderRepeatDialog.dismiss();
        	close(Constants.CLOSE_STATUS_CANCELED);
        }
    };
    
    private DialogInterface.OnKeyListener searchingTaxiKeyListener = new DialogInterface.OnKeyListener() {
    	@Override
    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    		// Forwards keys so the press-twice-back exit also works while the searching dialog has
    		// focus.
    		return onKeyDown(keyCode, event);
    	}
    };

	private void sendOrderCreateQuery() {
    	// A dialog already showing is reused. The shorter message applies when an arrival time is
    	// set, and both are formatted with the auto-cancel time.
    	if(_searchingTaxiDialog == null || !_searchingTaxiDialog.isShowing()) {
    		int searchingTaxiMsgId = R.string.msg_searching_taxi;
	    	if(_client.getOrder().getArrivalTime().getTimestamp() > 0) {
				searchingTaxiMsgId = R.string.msg_searching_taxi_short;
			}
	    	_searchingTaxiDialog = CustomDialogs.searchingTaxiDialog(
					this, 
					getString(R.string.title_please_wait), 
					getString(searchingTaxiMsgId, Configs.getOrderAutoCancelTime()),
					orderCancelResult,
					searchingTaxiKeyListener
				);
    	}
		// Sends the create query and waits for its answer. Polling starts only if the connection
		// is still open; otherwise clientServerResult handles the closed connection.
		new Thread() {
			public void run() {
				if(!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getOrderCreateQuery(_client), true);
				}
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				if(!_server.isClosed()) {
					_isCanceled = false;
					_client.setShowErrorMsg(false);
					orderStatus(Configs.getOrderCheckStatusDelay());
				}
			}
		}.start();
    }
	
	/**
	 * Same flow as sendOrderCreateQuery, but it sends a repeat query carrying _oldOrderId.
	 */
	private void sendOrderRepeatQuery() {
    	if(_searchingTaxiDialog == null || !_searchingTaxiDialog.isShowing()) {
    		int searchingTaxiMsgId = R.string.msg_searching_taxi;
	    	if(_client.getOrder().getArrivalTime().getTimestamp() > 0) {
	    		searchingTaxiMsgId = R.string.msg_searching_taxi_short;
	    	}
	    	_searchingTaxiDialog = CustomDialogs.searchingTaxiDialog(
					this, 
					getString(R.string.title_please_wait), 
					getString(searchingTaxiMsgId, Configs.getOrderAutoCancelTime()),
					orderCancelResult,
					searchingTaxiKeyListener
				);
    	}
		new Thread() {
			public void run() {
				if(!_server.isClosed()) {
					_server.sendDataToNetwork(QueryProtocol.getOrderRepeatQuery(_client, _oldOrderId), true);
				}
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				if(!_server.isClosed()) {
					_isCanceled = false;
					_client.setShowErrorMsg(false);
					// Cleared so a later waitForAnswer with no order id creates a new order
					// instead of repeating again.
					_oldOrderId = -1;
					orderStatus(Configs.getOrderCheckStatusDelay());
				}
			}
		}.start();
    }
	
	private void sendOrderStatusQuery() {
		// Waits before sending so this query never overlaps another exchange on the shared
		// connection. After the answer it reschedules itself via orderStatus, forming the poll
		// loop. The loop stops when the connection closes, the cancel status sets _isCanceled, or
		// doOrderStatusTask is removed.
		new Thread() {
			public void run() {
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				if(!_server.isClosed()) {
					_client.setShowErrorMsg(false);
					_server.sendDataToNetwork(QueryProtocol.getOrderStatusQuery(_client), true);
				}
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				if(!_server.isClosed() && !_isCanceled) {
					orderStatus(Configs.getOrderCheckStatusDelay());
				}
			}
		}.start();
    }

	private void sendOrderCancelQuery() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog.show(this);
		// The pending poll is removed so no status query starts while the cancel is in progress.
		_timeHandler.removeCallbacks(doOrderStatusTask);
		new Thread() {
			public void run() {
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				if(!_server.isClosed()) {
					_client.setShowErrorMsg(true);
					_server.sendDataToNetwork(QueryProtocol.getOrderCancelQuery(_client), true);
				} else {
					showErrorMsg();
					orderStatus(100);
				}
				while(!_server.isAnswered() && !_server.isClosed()) Functions.sleep(100);
				// The blocking progress dialog stays until the cancel is answered or the
				// connection closes.
				waitForAnswer.dismiss();
			}
		}.start();
    }
    
    private void drawRoute() {
    	boolean needDraw = false;
		// A non-empty destination street means the route is drawn as a line; otherwise only the
		// start point is marked.
		if(_client.getOrder().getAddressTo().getStreet().length() > 0) {
			needDraw = true;
		}
		ArrayList<HashMap<String, String>> route = _client.getOrder().getRoute();
		if(route != null) {
			if(route.size() > 0) {
				_map.addMarker(
					new MarkerOptions()
						.position(Functions.getLatLng(route.get(0)))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location_from))
				);
				if(!needDraw) {
					// With no destination, the camera centres on the first route point at the
					// default zoom.
					_map.animateCamera(CameraUpdateFactory.newLatLngZoom(Functions.getLatLng(route.get(0)), Constants.ZOOM_LEVEL_DEFAULT));
				}
			}
			if(needDraw) {
				// Example: points A, B, C give a red line A-B-C, a "from" marker at A, a "to"
				// marker at C, and a camera fitted to the bounds of all three plus padding.
				if(route.size() > 0) {
					ArrayList<LatLng> points = new ArrayList<LatLng>();
					PolylineOptions lineOptions = new PolylineOptions();
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					int len = route.size();
					for (int i = 0 ; i < len; i++) {
						LatLng latLng = Functions.getLatLng(route.get(i));
						points.add(latLng);
						builder.include(latLng);
					}

					lineOptions.addAll(points);
					lineOptions.width(5);
					lineOptions.color(Color.RED);
			
					_map.addPolyline(lineOptions);
					_map.addMarker(
							new MarkerOptions()
								.position(Functions.getLatLng(route.get(len - 1)))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_location_to))
						);
					LatLngBounds bounds = builder.build();
					_map.moveCamera(
							CameraUpdateFactory.newLatLngBounds(
									bounds,
									(int) getResources().getDimension(R.dimen.map_route_padding)
								)
						);
				}
			}
		}
    }
    
    private void checkResumeStatus() {
		// Runs only for an order that already exists. It restores the announced flag so
		// showEncourage does not repeat its toast, and it redraws the status when a driver IMEI is
		// known.
		if(_client.getOrder().getId() > -1) {
			_lastEncourage = findCurrentEncourage(_client.getOrder().getStatus());
			if(_client.getDriver().getImei().length() > 0) {
				showOrderStatus(Functions.getCurrentOrderStatus(_client.getOrder().getStatus()), true);
			}
		}
    }
    
    private void showDriverInfo(DriverHolder driver, boolean showDriverInfoWithTimer) {
    	// An empty car number means the panel has not been filled yet, so it is filled only once
    	// per screen.
    	if(_textDriverCarNumber.getText().length() == 0) {
    		if(_searchingTaxiDialog != null) _searchingTaxiDialog.dismiss();
    		// Numbers equal to "-" are shown as they are; all others get the prefix.
    		_textDriverPhone.setText(driver.getPhone().equals("-") ? driver.getPhone() : "+370 " + driver.getPhone());
    		_textDriverCarModel.setText(driver.getCarModel());
    		_textDriverCarColor.setText(driver.getCarColor());
    		_textDriverCarNumber.setText(driver.getCarNumber());
    		_cbShowDriverInfo.setEnabled(true);
    		_cbShowDriverInfo.setChecked(true);
    		// With the timer, the panel slides in after 1.5 s; otherwise it slides in at once.
    		if(showDriverInfoWithTimer) {
    			startShowDriverInfo();
    		} else {
    			showDriverInfo();
    		}
    		if(Functions.getCurrentOrderStatus(_client.getOrder().getStatus()) == 4
    			&& driver.getTimeToArrive() > 0) {
    			Toast.makeText(
        				this, 
        				getString(R.string.msg_taxi_arrive_after, driver.getTimeToArrive()), 
        				Toast.LENGTH_LONG
					).show();
    		}
    	}
    }

    private void showDriverInfo() {
		// The panel follows the checkbox: checked slides it down, unchecked slides it up.
		if(_cbShowDriverInfo.isChecked()) {
    		Functions.slideDown(_layoutDriverInfo, _layoutMain);
		} else {
    		Functions.slideUp(_layoutDriverInfo);
		}
    }
    
    private DialogInterface.OnClickListener cancelReasonItemClick = new DialogInterface.OnClickListener() { 
        public void onClick(DialogInterface dialog, int which) { 
    		// Maps the tapped title back to an id by text; with duplicate titles, the first match
    		// wins.
    		_client.getOrder().setCancelReasonId(getCancelReasonId(_cancelReasonDialogItems.get(which)));
        } 
    }; 

    private DialogInterface.OnClickListener gpsDialogPositive = new DialogInterface.OnClickListener() {
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    		// Both GPS answers let the connection start; this one also opens the location settings
    		// screen.
    		_isReady = true;
    		enableLocationSettings();
    		startClientServer();
    	}
    };

    private DialogInterface.OnClickListener gpsDialogNegative = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
    		_isReady = true;
    		startClientServer();
        }
    };

    private View.OnClickListener cancelReasonPositive = new View.OnClickListener() {
        public void onClick(View v) {
        	// A reason id of -1 means none was chosen, so the cancel is refused with a hint.
        	if(_client.getOrder().getCancelReasonId() > -1) {
                _cancelReasonDialog.dismiss();
                sendOrderCancelQuery();
        	} else {
        		Toast.makeText(
        				OrderStatus.this, 
        				getString(R.string.msg_must_select_cancel_reason),
        				Toast.LENGTH_LONG
        			).show();
        	}
        }
    };
    
    private View.OnClickListener cancelReasonNegative = new View.OnClickListener() {
        public void onClick(View v) {
            _cancelReasonDialog.dismiss();
    		// Status bit 1 means the order is still searching, so the searching dialog that
    		// orderCancelResult dismissed is shown again.
    		if((_client.getOrder().getStatus() & 1) == 1) {
    			int searchingTaxiMsgId = R.string.msg_searching_taxi;
		    	if(_client.getOrder().getArrivalTime().getTimestamp() > 0) {
		    		searchingTaxiMsgId = R.string.msg_searching_taxi_short;
		    	}
		    	_searchingTaxiDialog = CustomDialogs.searchingTaxiDialog(
						OrderStatus.this, 
						getString(R.string.title_please_wait), 
						getString(searchingTaxiMsgId, Configs.getOrderAutoCancelTime()),
						orderCancelResult,
						searchingTaxiKeyListener
					);
    		}
        }
    };
    
    private String[] formatCancelReasonItems() {
    	boolean showAll = true;
    	
    	// While status bit 1 is set, reasons of type "NoDriver" are left out. The list is rebuilt
    	// on each call so its indices match the array shown.
    	if((_client.getOrder().getStatus() & 1) == 1) {
    		showAll = false;
    	}
    	
    	_cancelReasonDialogItems = new ArrayList<String>();
    	for (int i = 0; i < _cancelReason.length; i++) {
    		if(showAll || !_cancelReason[i].getType().equals("NoDriver")) {
    			_cancelReasonDialogItems.add(_cancelReason[i].getTitle());
    		}
    	}
    	return _cancelReasonDialogItems.toArray(new String[_cancelReasonDialogItems.size()]);
    }

    private void startClientServer() {
    	// For an existing order, error messages are suppressed on reconnect. A new actions object
    	// makes callbacks from any previous connection stale.
    	if(_client.getOrder().getId() > -1) {
    		_client.setShowErrorMsg(false);
    	}
    	_client.setNeedData(false);
		_serverActions = new CustomSocketServerActions();
		_server = new ServerClient(OrderStatus.this, _client, _serverActions);
		_server.execute();
    }
    
    private int findCurrentEncourage(int currentStatus) {
    	// Checks the highest flag first. Example: status 0x600 has both 0x400 and 0x200, and 0x400
    	// is returned. With none set, the stored value is returned, meaning "no change".
    	if((currentStatus & 0x800) == 0x800) {
			return 0x800;
		}
		if((currentStatus & 0x400) == 0x400) {
			return 0x400;
		}
		if((currentStatus & 0x200) == 0x200) {
			return 0x200;
		}
		return _lastEncourage;
    }
    
    private int getCancelReasonId(String cancelReason) {
    	// Linear search by title; returns -1 when no title matches.
    	for (int i = 0; i < _cancelReason.length; i++) {
			if(_cancelReason[i].getTitle().equals(cancelReason)) {
				return _cancelReason[i].getId();
			}
		}
    	return -1;
    }
    
	private void orderCreate() {
		// Called from worker threads; hops to the UI thread because dialogs are shown.
		runOnUiThread(new Runnable() {
			public void run() {
				sendOrderCreateQuery();
			}
		});
	}
	
	private void orderRepeat() {
		runOnUiThread(new Runnable() {
			public void run() {
				sendOrderRepeatQuery();
			}
		});
	}
	
	private void showErrorMsg() {
		runOnUiThread(new Runnable() {
			public void run() {
				ErrorMessages.showErrorMessage(OrderStatus.this, _client);
			}
		});
	}
	
    public void close(int status) {
    	// Hands the status to the calling activity in the "closeStatus" extra before finishing.
    	Intent returnIntent = new Intent();
    	returnIntent.putExtra("closeStatus", status);
    	setResult(RESULT_OK, returnIntent);
    	finish(); 
    }
    
    private void orderStatus(int delay) {
    	// Data is requested while no driver IMEI is known. Removing first keeps a single pending
    	// poll, even when called from worker threads.
    	_client.setNeedData(_client.getDriver().getImei().length() == 0);
	    _timeHandler.removeCallbacks(doOrderStatusTask);
	    _timeHandler.postDelayed(doOrderStatusTask, delay);
    }
    
    private Runnable doOrderStatusTask = new Runnable() {
        public void run() {
        	sendOrderStatusQuery();
        }
    };
    
    private Runnable doRestartClientServer = new Runnable() {
        public void run() {
        	startClientServer();
        }
    };
    
    private boolean showEncourage() {
    	boolean found = false;
    	int currentEncourage = findCurrentEncourage(_client.getOrder().getStatus()); 
		// A toast is shown only when the flag differs from the stored one. The return value lets
		// the driver branch skip its delay toast in the same update.
		if(currentEncourage <= 2048 && currentEncourage != _lastEncourage) {
			found = true;
			_lastEncourage = currentEncourage;
			Toast.makeText(
					this, 
					getString(R.string.msg_taxi_arrived),
					Toast.LENGTH_LONG
				).show();
		}
		return found;
    }
    
    private void clientServerResult() {
		// Called whenever the current connection ends. Without an order id the screen closes as
		// cancelled. Otherwise a new connection starts after the socket connect timeout, whose
		// onConnected resumes polling.
		if(!_isClosing) {
			if(_client.getOrder().getId() == -1) {
				close(Constants.CLOSE_STATUS_CANCELED);
			} else {
				_timeHandler.removeCallbacks(doRestartClientServer);
				_timeHandler.postDelayed(doRestartClientServer, Configs.getSocketConnectTimeout());
			}
		}
    }
	
	public void showOrderStatus(int currentStatus, boolean showDriverInfoWithTimer) {
		// currentStatus is the derived status (see checkResumeStatus), while the bit tests below
		// read the raw order status. Values not matched here change nothing but are still stored
		// in _orderStatusOld.
		switch(currentStatus) {
			case 1:
				// The dialog is not stacked when the searching or reason dialog is already open.
				if((_searchingTaxiDialog != null && _searchingTaxiDialog.isShowing()) ||
					(_cancelReasonDialog != null && _cancelReasonDialog.isShowing())) break;
				int searchingTaxiMsgId = R.string.msg_searching_taxi;
		    	if(_client.getOrder().getArrivalTime().getTimestamp() > 0) {
					searchingTaxiMsgId = R.string.msg_searching_taxi_short;
				}
				_searchingTaxiDialog = CustomDialogs.searchingTaxiDialog(
						this, 
						getString(R.string.title_please_wait), 
						getString(searchingTaxiMsgId, Configs.getOrderAutoCancelTime()),
						orderCancelResult,
						searchingTaxiKeyListener
					);
				break;
				
			case 4:
				DriverHolder driver = _client.getDriver();
				showDriverInfo(driver, showDriverInfoWithTimer);
				// A negative time to arrive means a delay and is shown as a positive number; for
				// example, -5 is shown as 5.
				if(!showEncourage() && driver.getTimeToArrive() < 0) {
	    			Toast.makeText(
	        				this, 
	        				getString(R.string.msg_taxi_arrive_after_delayed, driver.getTimeToArrive() * -1), 
	        				Toast.LENGTH_LONG
        			).show();
	    		}
				if(_map != null && driver.getOnline()) {
					// On the first online driver update, tracking switches from the user to the
					// driver; later updates keep the user's choice.
					if(!_cbTrackDriver.isEnabled()) {
						_cbTrackMe.setChecked(false);
						_cbTrackDriver.setEnabled(true);
						_cbTrackDriver.setChecked(true);
					}
					LatLng latLng = Functions.getLatLng(driver.getLat(), driver.getLng());
					zoomDriverLocation(latLng, _map.getCameraPosition().zoom);
					setDriverMarker(latLng);
				} else {
					// An offline driver's marker is removed until the driver is online again.
					if(_driverMarker != null) _driverMarker.remove();
				}
				break;
				
			case 2:
				_isCanceled = true;
				if(_searchingTaxiDialog != null) _searchingTaxiDialog.dismiss();
				if(_cancelReasonDialog != null) _cancelReasonDialog.dismiss();
				_timeHandler.removeCallbacks(doOrderStatusTask);
				// A toast or repeat offer is shown only if bit 0x1000 is set and the cancel time
				// plus ORDER_STATUS_OLD_DELAY ms has not passed yet; otherwise the screen closes
				// silently.
				if((_client.getOrder().getStatus() & 0x1000) == 0x1000 &&
					_client.getOrder().getCancelTime() + Constants.ORDER_STATUS_OLD_DELAY >= System.currentTimeMillis()) {
					// The order was cancelled while still searching. The connection is closed with
					// _isClosing set, so its end does not close the screen, and the repeat offer
					// decides what happens next.
					if(_orderStatusOld == 1) {
			    		_isClosing = true;
			    		_isReady = false;
			    		waitForAnswerBye();
						_orderRepeatDialog = CustomDialogs.showConfirmDialog(
								OrderStatus.this, 
									getString(R.string.title_no_free_driver), 
									getString(R.string.msg_order_repeat),
									orderRepeatPositive, 
									orderRepeatNegative
							);
						break;
					}
					Toast.makeText(
		    				this, 
		    				getString(R.string.msg_order_canceled, _client.getOrder().getCancelReason()), 
		    				Toast.LENGTH_LONG
						).show();
				}
				close(Constants.CLOSE_STATUS_CANCELED);
				break;
				
			case 256:
				close(Constants.CLOSE_STATUS_NORMAL);
				break;
				
			case 128:
				showDriverInfo(_client.getDriver(), showDriverInfoWithTimer);
				// The switch-over below runs once: after it, driver tracking is disabled and the
				// cancel button is hidden, so later updates only refresh the info panel.
				if(!_cbTrackDriver.isEnabled() && _btnCancel.getVisibility() != View.VISIBLE) break;
				_cbTrackDriver.setEnabled(false);
				_cbTrackDriver.setChecked(false);
				_cbTrackMe.setChecked(true);
				if(_map != null) {
					zoomMyLocation(_map.getMyLocation(), Constants.ZOOM_LEVEL_DEFAULT);
				}
				_btnCancel.setVisibility(Button.INVISIBLE);
				if(_driverMarker != null) _driverMarker.remove();
				break;
		}
		_orderStatusOld = currentStatus;
    }
 	
	public void btnClick(View v) {
    	// The cancel button opens the reason dialog. The two tracking checkboxes exclude each
    	// other, and checking one zooms to its target at the default zoom.
    	switch(v.getId()) {
    		case R.id.btnSubmit:
    			_cancelReasonDialog = CustomDialogs.selectCancelReasonDialog(
    					OrderStatus.this,
    					getString(R.string.title_select_cancel_reason),
    					formatCancelReasonItems(),
    					cancelReasonItemClick, cancelReasonPositive, cancelReasonNegative
    				);
    			break;
    			
    		case R.id.cbShowDriverInfo:
    			showDriverInfo();
    			break;
    		case R.id.cbTrackDriver:
    			if(_cbTrackDriver.isChecked()) {
    				_cbTrackMe.setChecked(false);
    				DriverHolder driver = _client.getDriver();
    				if(_map != null) {
    					zoomDriverLocation(Functions.getLatLng(driver.getLat(), driver.getLng()), Constants.ZOOM_LEVEL_DEFAULT);
    				}
    			}
    			break;
    		case R.id.cbTrackMe:
    			if(_cbTrackMe.isChecked()) {
    				_cbTrackDriver.setChecked(false);
    				if(_map != null) {
    					zoomMyLocation(_map.getMyLocation(), Constants.ZOOM_LEVEL_DEFAULT);
    				}
    			}
    			break;
    	}
    }
	
	private class CustomSocketServerActions implements SocketServerActions {
		@Override
		public void onConnected() {
			// waitForAnswer is started on the UI thread and spawns its own worker thread.
			runOnUiThread(new Runnable() {
				public void run() {
					waitForAnswer();
				}
			});
		}
		// Only the current connection's result counts: one that ends after a newer connection
		// started neither reconnects nor closes the screen.
		@Override
		public void onPossitiveResult() {
			if(this == _serverActions) clientServerResult();
		}
		@Override
		public void onNegativeResult() {
			if(this == _serverActions) clientServerResult();
		}
	}

}
