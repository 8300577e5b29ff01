/*
 * Runs the taxi order form: cities and cars come from the local database into spinners, pickup and
 * drop-off streets get web autocomplete, and a route is requested from a directions service
 * whenever an address field loses focus. The static volatile flag _waitForDistanceDialogTerminate
 * is cleared when a DistanceTask starts and set again when _distanceHandler gets message 0.
 * waitForDistance polls that flag on a background thread and then opens the next screen only if
 * the order has a route. Submitting checks the departure street and house, waits for the route and
 * opens the confirmation screen, and a successful confirmation leads to the status screen. At
 * start, when configs are loaded, a server connection looks for an active order; if one exists, it
 * fills the form and goes straight to the status screen.
 */
package org.syvotor.android.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.syvotor.Configs;
import org.syvotor.Constants;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.ServerClient;
import org.syvotor.android.dialogs.AboutDialog;
import org.syvotor.android.dialogs.CustomDialogs;
import org.syvotor.android.dialogs.NoFrameProgressDialog;
import org.syvotor.android.holder.AddressHolder;
import org.syvotor.android.holder.ArrivalTimeHolder;
import org.syvotor.android.holder.CarHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.OrderHolder;
import org.syvotor.android.interfaces.SocketServerActions;
import org.syvotor.android.listeners.MainLayoutOnTouchListener;
import org.syvotor.android.task.DistanceTask;
import org.syvotor.db.MainDBAdapter;
import org.syvotor.protocol.QueryProtocol;

public class Order extends Base {
	private LinearLayout _mainLayout;
	private RelativeLayout _layoutData;
	private RelativeLayout _layoutDateTime;
	private Spinner _spinnerCity;
	private AutoCompleteTextView _editAddressFrom;
	private EditText _editHouseFrom;
	private AutoCompleteTextView _editAddressTo;
	private EditText _editHouseTo;
	private EditText _editApartmentFrom;
	private Spinner _spinnerTaxiCar;
	private Spinner _spinnerTaxiArrivalTime;
	private EditText _editComments;
	private TextView _textDistance;
	private TextView _textPrice;
	private EditText _editDate;
	private EditText _editTime;
	private ToggleButton _btnMenu;
	private SlidingMenu _menu;
	private ClientHolder _client;
	private CityHolder[] _city;
	private CarHolder[] _taxiCar;
	private ServerClient _server;
	/**
	 * True while no distance calculation is running. It is volatile because the polling threads in
	 * waitForDistance read it while the handler writes it on the main thread. It is static because
	 * the static _distanceHandler can only reach static state.
	 */
	private static volatile boolean _waitForDistanceDialogTerminate = true;
	/**
	 * Year, month, day, hour and minute seed the pickers and hold their last choice. The month is
	 * zero-based, as in Calendar and DatePicker.
	 */
	private int _year;
	private int _month;
	private int _day;
	private int _hour;
	private int _minute;
	/**
	 * Event time of the last back press that showed the exit toast, used by the double-press exit
	 * in onKeyDown.
	 */
	private long _lastPressedTime;
	/**
	 * These request codes tell onActivityResult which screen returned.
	 */
	private final int SELECT_LOCATION_ACTIVITY = 1;
	private final int SELECT_FAVORITE_ACTIVITY = 2;
	private final int CONFIRM_ORDER_ACTIVITY = 3;
	private final int ORDER_STATUS_ACTIVITY = 4;
	private final int SETTINGS_ACTIVITY = 5;
	/**
	 * Index 0 is "now" and index 1 is "later". formatOrder, fillOrderForm and
	 * TimeItemSelectListener all treat position 1 as a timed order.
	 */
	private String[] _arrivalTime;
	/**
	 * City name returned by the location or favorites screen. While it is non-null, calcDistance
	 * uses it as the route origin city and btnClick refuses a city missing from the spinner. It is
	 * cleared when the city is found, or when the user edits the pickup street.
	 */
	private String _cityFromIntent = null;
	private AlertDialog _restartAppDialog;
	/**
	 * Set once settings report a change and never cleared. Back-key exit then ends the process,
	 * and logout passes the flag on to Login.
	 */
	private boolean _isConfigChanged = false;
	private MainDBAdapter _db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSlidingActionBarEnabled(true);
		setContentView(R.layout.order);

		// Open database connection
		_db = new MainDBAdapter(this);
		// The adapter stays open for the activity's life and is closed in onDestroy.
		_db.open();

		// Define ua settings
		_client = (ClientHolder) getIntent().getSerializableExtra("client");
		// Each visit to this form starts with an empty order and driver, whatever the incoming
		// client carried.
		_client.setOrder(new OrderHolder());
		_client.setDriver(new DriverHolder());

		// Define spinners from database
		_city = _db.getCities();
		_taxiCar = _db.getCars();

		_menu = getSlidingMenu();

		_spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
		_editAddressFrom = (AutoCompleteTextView) findViewById(R.id.editAddressFrom);
		_editHouseFrom = (EditText) findViewById(R.id.editHouseFrom);
		_editAddressTo = (AutoCompleteTextView) findViewById(R.id.editAddressTo);
		_editHouseTo = (EditText) findViewById(R.id.editHouseTo);
		_editApartmentFrom = (EditText) findViewById(R.id.editApartmentFrom);
		_spinnerTaxiCar = (Spinner) findViewById(R.id.spinnerTaxiCar);
		_spinnerTaxiArrivalTime = (Spinner) findViewById(R.id.spinnerTaxiArrivalTime);
		_editComments = (EditText) findViewById(R.id.editComments);
		_textDistance = (TextView) findViewById(R.id.textDistance);
		_textPrice = (TextView) findViewById(R.id.textPrice);
		_editDate = (EditText) findViewById(R.id.editDate);
		_editTime = (EditText) findViewById(R.id.editTime);

		// Define auto-complete properties
		_editAddressFrom.setThreshold(3);
		_editAddressTo.setThreshold(3);
		_editAddressFrom.setAdapter(new PlacesAutoCompleteAdapter(this,
				R.layout.dropdown_item));
		_editAddressTo.setAdapter(new PlacesAutoCompleteAdapter(this,
				R.layout.dropdown_item));
		_editAddressFrom.addTextChangedListener(new AddressFromTextWatcher());
		_editAddressFrom.setOnFocusChangeListener(new AddressFromOnFocusChangeListener());
		_editHouseFrom
				.setOnFocusChangeListener(new HouseFromOnFocusChangeListener());
		_editAddressTo.setOnFocusChangeListener(new FocusChangedListener());
		_editHouseTo.setOnFocusChangeListener(new FocusChangedListener());

		_mainLayout = (LinearLayout) findViewById(R.id.inner_content);
		_layoutData = (RelativeLayout) findViewById(R.id.layoutData);
		_layoutDateTime = (RelativeLayout) findViewById(R.id.layoutDateTime);
		_btnMenu = (ToggleButton) findViewById(R.id.btnMenu);

		// Set main layout listener
		_mainLayout.setOnTouchListener(new MainLayoutOnTouchListener(this,
				_mainLayout));

		// Set taxi arrival time spinner state
		_spinnerTaxiArrivalTime.setEnabled(Configs.getAllowPriorOrder());

		// Set zero values to distance and price textboxes
		setZeroValues();

		// Generate arrival arrays
		formatArrivalTime();

		// Define spinners adapter
		_spinnerTaxiArrivalTime.setAdapter(new ArrayAdapter(this,
				R.layout.dropdown_item, _arrivalTime));
		_spinnerCity
				.setAdapter(new ArrayAdapter(this, R.layout.dropdown_item, _city));
		_spinnerTaxiCar.setAdapter(new ArrayAdapter(this,
				R.layout.dropdown_item, _taxiCar));

		// Default city
		_spinnerCity.setSelection(Functions.getCityPosition(
				_client.getDefaultCityId(), _city));

		// Add listeners
		_spinnerTaxiArrivalTime.setOnItemSelectedListener(new TimeItemSelectListener());
		_menu.setOnCloseListener(new MenuCloseListener());
		_menu.setOnOpenListener(new MenuOpenListener());

		// Menu click listeners
		View view = getSupportActionBar().getCustomView();
		view.findViewById(R.id.btnFavorites).setOnClickListener(new MenuTopClickListener());
		view.findViewById(R.id.btnLocation).setOnClickListener(new MenuTopClickListener());
		view.findViewById(R.id.btnMenu).setOnClickListener(new MenuTopClickListener());

		// Check for active orders on server side
		if (Configs.isLoaded()) {
			checkStatus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		_db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Configs.isLoaded()) {
			Functions.restart(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Only ACTION_DOWN of the back key is consumed; every other key goes unhandled here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				// An open menu is closed through the toggle button so its checked state follows. A
				// second press within Constants.EXIT_PERIOD of the recorded toast press finishes
				// the activity. Any other press shows the toast and records its time.
				if (_menu.isMenuShowing()) {
					_btnMenu.performClick();
				} else if (event.getDownTime() - _lastPressedTime < Constants.EXIT_PERIOD) {
					finish();
					
					// After a settings change, the whole process is ended rather than only this
					// screen.
					if (_isConfigChanged) {
						System.exit(0);
					}
				} else {
					Toast.makeText(this, getString(R.string.msg_exit),
							Toast.LENGTH_SHORT).show();
					_lastPressedTime = event.getEventTime();
				}

				consumed = true;
			}
		}

		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// The hardware menu key opens or closes the side menu the same way as the top toggle
		// button.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			_btnMenu.performClick();
			consumed = true;
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}

		return consumed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results with data are handled
		if (resultCode == RESULT_OK && data != null) {
			Intent intent;

			switch (requestCode) {
			case SELECT_LOCATION_ACTIVITY:
			case SELECT_FAVORITE_ACTIVITY:
				fillAddress(data);
				break;
				
			// A confirmed order moves on to the status screen, whose result comes back under
			// ORDER_STATUS_ACTIVITY.
			case CONFIRM_ORDER_ACTIVITY:
				intent = new Intent(this, OrderStatus.class);
				intent.putExtra("client", _client);
				startActivityForResult(intent, ORDER_STATUS_ACTIVITY);
				break;

			case ORDER_STATUS_ACTIVITY:
				// A missing extra counts as canceled. Exit closes this screen, and anything else
				// resets the order and driver so a new order can be entered.
				if (data.getIntExtra("closeStatus", Constants.CLOSE_STATUS_CANCELED) == Constants.CLOSE_STATUS_EXIT) {
					finish();
				} else {
					_client.setOrder(new OrderHolder());
					_client.setDriver(new DriverHolder());
				}
				break;
				
			case SETTINGS_ACTIVITY:
				// The restart dialog appears only when settings changed. The flag stays set once a
				// change was made, as back-key exit and logout use it later.
				if (data.getBooleanExtra("changed", false)) {
					_isConfigChanged = true;
					_restartAppDialog = CustomDialogs.showConfirmDialog(this, 
							getString(R.string.title_settings_saved), 
							getString(R.string.msg_need_restart_app), restartDialogPositive, restartDialogNegative);
				}

				// Always applied; when the extra is absent, the current default city id is kept.
				_client.setDefaultCityId(data.getIntExtra("defaultCityId", _client.getDefaultCityId()));
				break;
			}
		}
	}

	/**
	 * Restart dialog. Positive button click.
	 */
	private View.OnClickListener restartDialogPositive = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_restartAppDialog.dismiss();
			Functions.restart(Order.this);
		}
	};

	/**
	 * Restart dialog. Negative button click.
	 */
	private View.OnClickListener restartDialogNegative = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_restartAppDialog.dismiss();
		}
	};

	/**
	 * Wait for answer from server modal window.
	 */
	private void waitForAnswer() {
		final NoFrameProgressDialog waitForAnswer = NoFrameProgressDialog
				.show(this);

		// Runs off the UI thread. It sends the initialize query, polls every 100 ms until the
		// server answers or closes, sends the order resume query if still open, then waits for the
		// close before dismissing the progress dialog.
		new Thread() {
			public void run() {
				_server.sendDataToNetwork(QueryProtocol.getInitializeQuery(_client), true);

				while (!_server.isAnswered() && !_server.isClosed()) {
					Functions.sleep(100);
				}

				if (!_server.isClosed()) {
					_server.sendDataToNetwork(
							QueryProtocol.getOrderResumeQuery(_client), false);
				}

				while (!_server.isClosed()) {
					Functions.sleep(100);
				}

				waitForAnswer.dismiss();
			}
		}.start();
	}
	
	/**
	 * Check if active orders on server side
	 */
	private void checkStatus() {
		// ServerClient reports back through CustomSocketServerActions: onConnected starts
		// waitForAnswer, and the result callbacks decide whether an active order is shown.
		_client.setShowErrorMsg(true);
		_server = new ServerClient(this, _client, new CustomSocketServerActions());
		_server.execute();
	}
	
	/**
	 * Search and oply city, got from intent
	 * @param city city name
	 * @return city position
	 */
	private int findCity(String city) {
		// Exact, case-sensitive match on the city title. It returns the first index found, or -1
		// when no city matches.
		int index = -1;
		
		for (int i = 0; i < _city.length; i++) {
			if (_city[i].getTitle().equals(city)) {
				index = i;
				break;
			}
		}
		
		return index;
	}

	/**
	 * Shows error message on UI thread.
	 * 
	 * @param msg
	 *            message
	 */
	private void showErrorMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Order.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Custom private interface to handle connection to server and sockets
	 * events.
	 */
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
			// An order id above -1 means the server returned an active order. In that case the
			// form is filled, a route is calculated unless one is already running, and the status
			// screen opens once the route exists.
			if (_client.getOrder().getId() > -1) {
				fillOrderForm();

				if (_waitForDistanceDialogTerminate) {
					calcDistance();
				}

				waitForDistance(OrderStatus.class, ORDER_STATUS_ACTIVITY);
			}
		}

		@Override
		public void onNegativeResult() {
			// A negative server answer closes this screen.
			finish();
		}
	}

	/**
	 * Handler for the distance calculation end event.
	 */
	private static Handler _distanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 marks the end of a DistanceTask, which releases any waitForDistance thread
			// polling the flag.
			switch (msg.what) {
			case 0:
				_waitForDistanceDialogTerminate = true;
				break;
			}
		}
	};

	/**
	 * Format arrival time data.
	 */
	private void formatArrivalTime() {
		_arrivalTime = new String[2];
		_arrivalTime[0] = getString(R.string.arrival_now);
		_arrivalTime[1] = getString(R.string.arrival_later);
	}

	/**
	 * Fill form with data from result intent
	 * 
	 * @param data
	 *            data
	 */
	private void fillAddress(Intent data) {
		// The street is set before _cityFromIntent is assigned. Setting the text fires
		// AddressFromTextWatcher, which would otherwise clear the new city at once.
		_editAddressFrom.setText(data.getCharSequenceExtra("address"));
		_editHouseFrom.setText(data.getCharSequenceExtra("house"));
		_editApartmentFrom.setText(data.getCharSequenceExtra("apartment"));
		_editAddressFrom.setError(null);
		_editHouseFrom.setError(null);
		_cityFromIntent = data.getStringExtra("city");
		
		// A known city is selected in the spinner and forgotten. An unknown one is kept, so the
		// route uses it and submit later shows the no-taxi message.
		if (_cityFromIntent != null) {
			int index = findCity(_cityFromIntent);
			
			if (index > -1) {
				_spinnerCity.setSelection(index);
				_cityFromIntent = null;
			}
		}

		calcDistance();
	}

	/**
	 * Fill order form with current order data from server.
	 */
	private void fillOrderForm() {
		OrderHolder order = _client.getOrder();

		// Puts the server's order back into the fields. The city and car spinners are positioned
		// by id lookups against the same arrays their adapters hold.
		_editAddressFrom.setText(order.getAddressFrom().getStreet());
		_editHouseFrom.setText(order.getAddressFrom().getHouse());
		_editApartmentFrom.setText(order.getAddressFrom().getApartment());
		_editAddressTo.setText(order.getAddressTo().getStreet());
		_editHouseTo.setText(order.getAddressTo().getHouse());
		_spinnerCity.setSelection(Functions.getCityPosition(order.getCity()
				.getId(), _city));
		_spinnerTaxiCar.setSelection(Functions.getCarPosition(order.getCar()
				.getCarType().getId(), order.getCar().getPassengerCount()
				.getId(), _taxiCar));
		
		// Date and time are shown only for a timed order. Selecting position 1 fires
		// TimeItemSelectListener, which keeps these values because the order id is set.
		if (order.getArrivalTime().getPosition() == 1) {
			_spinnerTaxiArrivalTime.setSelection(order.getArrivalTime().getPosition());
			_editDate.setText(order.getArrivalTime().getDate());
			_editTime.setText(order.getArrivalTime().getTime());
		}
		
		_editComments.setText(order.getComments());
	}

	/**
	 * Grab orders data from modal window and save it in main modal window. This
	 * order holder will be used in future.
	 */
	private void formatOrder() {
		OrderHolder order = _client.getOrder();
		AddressHolder addressFrom = new AddressHolder();
		AddressHolder addressTo = new AddressHolder();
		ArrivalTimeHolder arrivalTime = new ArrivalTimeHolder();

		// Grab form data to holders
		addressFrom.setStreet(_editAddressFrom.getText().toString());
		addressFrom.setHouse(_editHouseFrom.getText().toString());
		addressFrom.setApartment(_editApartmentFrom.getText().toString());
		addressTo.setStreet(_editAddressTo.getText().toString());
		addressTo.setHouse(_editHouseTo.getText().toString());

		// Get time and date
		arrivalTime.setName(_spinnerTaxiArrivalTime.getSelectedItem().toString());
		arrivalTime.setPosition(_spinnerTaxiArrivalTime.getSelectedItemPosition());
		
		// Date and time are stored only for a "later" order; for "now" they stay unset in the new
		// ArrivalTimeHolder.
		if (arrivalTime.getPosition() == 1) {
			arrivalTime.setDate(_editDate.getText().toString());
			arrivalTime.setTime(_editTime.getText().toString());
		}

		order.setCity((CityHolder) _spinnerCity.getSelectedItem());
		order.setAddressFrom(addressFrom);
		order.setAddressTo(addressTo);
		order.setCar((CarHolder) _spinnerTaxiCar.getSelectedItem());
		order.setArrivalTime(arrivalTime);
		order.setComments(_editComments.getText().toString());
		// Distance and price are copied as the text DistanceTask left in the views, not as
		// numbers.
		order.setDistance(_textDistance.getText().toString());
		order.setPrice(_textPrice.getText().toString());
	}

	/**
	 * Adapter for address auto-complete.
	 */
	private class PlacesAutoCompleteAdapter extends ArrayAdapter<String>
			implements Filterable {
		/**
		 * Replaced wholesale on each published filter result. It is read by the dropdown through
		 * getCount and getItem.
		 */
		private ArrayList<String> resultList;

		public PlacesAutoCompleteAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index);
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						ArrayList<String> list = autocomplete(constraint.toString());
						filterResults.values = list;
						filterResults.count = list.size();
					}
					return filterResults;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The list the adapter reads is replaced here, on the UI thread, right before the
					// adapter is told. Zero results invalidate the data set, which closes the dropdown.
					if (results != null && results.values != null) {
						resultList = (ArrayList<String>) results.values;
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};

			return filter;
		}
	}

	private class AddressFromTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Nothing
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Not from spinner
			if (_cityFromIntent != null) {
				_cityFromIntent = null;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Nothing
		}
	}

	/**
	 * Autocomplete method
	 * 
	 * @param input
	 *            address
	 * @return unique addresses
	 */
	private ArrayList<String> autocomplete(String input) {
		ArrayList<String> resultList = null;

		// Main url
		StringBuilder sb = new StringBuilder(
				"https://maps.googleapis.com/maps/api/place/autocomplete/json");

		// API key
		sb.append("?sensor=false&key=YOUR_GOOGLE_API_KEY");
		sb.append("&types=geocode&components=country:lt&language=" + _client.getLanguage());

		try {
			// The query is the selected city name and the typed text, each URL-encoded and joined
			// by "+". For example, a city titled City and the input "Main st" give
			// input=City+Main+st.
			sb.append("&input=" + URLEncoder.encode(_spinnerCity.getSelectedItem().toString(), "utf8")
					+ "+" + URLEncoder.encode(input, "utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Get URL
		String jsonResults = Functions.downloadUrl(sb.toString());

		try {
			// Create a JSON object hierarchy from the results
			JSONObject jsonObj = new JSONObject(jsonResults);
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList<String>(predsJsonArray.length());

			for (int i = 0; i < predsJsonArray.length(); i++) {
				JSONArray types = predsJsonArray.getJSONObject(i).getJSONArray(
						"types");
				String street = predsJsonArray.getJSONObject(i)
						.getJSONArray("terms").getJSONObject(0)
						.getString("value");

				// A prediction is kept only when its types array has exactly two entries and the
				// first is "route". The first term's value is used as the street name, and repeats
				// are skipped, so the list holds unique street names.
				if (types.length() == 2 && types.getString(0).equals("route")
						&& !resultList.contains(street)) {
					resultList.add(street);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If parsing fails, the list holds whatever was collected before the failure, or is empty
		// if it was never created; the caller never receives null.
		if (resultList == null) {
			resultList = new ArrayList<String>();
		}

		return resultList;
	}

	/**
	 * Calculate distance from Google Directions
	 */
	private void calcDistance() {
		String cityFrom;

		// The route is cleared before anything else. Until a new task stores one, waitForDistance
		// sees null and reports that the address does not exist.
		_client.getOrder().setCity((CityHolder) _spinnerCity.getSelectedItem());
		_client.getOrder().setRoute(null);

		// With an empty pickup street, no task starts and the flag is left as it was.
		if (_editAddressFrom.getText().toString().length() > 0) {
			if (_cityFromIntent != null) {
				cityFrom = _cityFromIntent;
			} else {
				cityFrom = _spinnerCity.getSelectedItem().toString();
			}

			// Main url
			StringBuilder sb = new StringBuilder(
					"https://maps.googleapis.com/maps/api/directions/json");

			try {
				// The origin may use the city from another screen, but the destination always uses
				// the spinner city.
				String addressFrom = cityFrom + " "
						+ _editAddressFrom.getText().toString() + " "
						+ _editHouseFrom.getText().toString();
				String addressTo = _spinnerCity.getSelectedItem().toString()
						+ " " + _editAddressTo.getText().toString() + " "
						+ _editHouseTo.getText().toString();

				sb.append("?origin="
						+ URLEncoder.encode(addressFrom, "utf8"));

				// An empty destination street makes the route run from the origin to itself. For
				// example, origin "City Main 5" is also used as the destination.
				if (_editAddressTo.getText().toString().length() == 0) {
					addressTo = addressFrom;
				}

				sb.append("&destination="
						+ URLEncoder.encode(addressTo, "utf8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			sb.append("&sensor=false&units=metric&mode=driving&alternatives=true&language=" + _client.getLanguage());

			// Get URL
			_waitForDistanceDialogTerminate = false;
			DistanceTask distanceTask = new DistanceTask(this, _textDistance, _textPrice, sb.toString(), _client.getOrder(), _distanceHandler);
			distanceTask.execute(new String[] { null });
		}
	}

	/**
	 * Wait for distance modal window.
	 * 
	 * @param intentClass
	 *            class from which will be called next
	 * @param requestCode
	 *            request code
	 */
	private void waitForDistance(final Class<?> intentClass, final int requestCode) {
		final NoFrameProgressDialog waitForDistanceDialog = NoFrameProgressDialog
				.show(this);

		new Thread() {
			public void run() {
				// Polls every 100 ms until no calculation is running. The route check below then
				// decides between the next screen and an error toast.
				while (!_waitForDistanceDialogTerminate) {
					Functions.sleep(100);
				}

				waitForDistanceDialog.dismiss();

				// Open next screen only if distance was calculated
				if (_client.getOrder().getRoute() != null) {
					formatOrder();
					Intent intent = new Intent(Order.this, intentClass);
					intent.putExtra("client", _client);
					startActivityForResult(intent, requestCode);
				} else {
					showErrorMsg(getString(R.string.error_address_not_exists));
				}
			}
		}.start();
	}

	/**
	 * Date picker methods.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			_year = selectedYear;
			_month = selectedMonth;
			_day = selectedDay;

			// The picker's zero-based month is shifted by one, so month 0 is shown as 01.
			_editDate.setText(String.format("%d.%02d.%02d", _year, _month + 1, _day));
		}
	};

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void selectDateDialog() {
		DatePickerDialog datePicker;

		// Newer platforms get the holo light theme constant, and older ones use the plain
		// constructor.
		if (Functions.isNewVersion()) {
			datePicker = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT, datePickerListener,
					_year, _month, _day);
		} else {
			datePicker = new DatePickerDialog(this, datePickerListener, _year,
					_month, _day);
		}

		datePicker.show();
	}

	/**
	 * Time picker methods.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			_hour = hourOfDay;
			_minute = minute;

			// Both parts are zero-padded; for example, 9 and 5 become "09:05".
			_editTime.setText(String.format("%02d:%02d", _hour, _minute));
		}
	};
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void selectTimeDialog() {
		TimePickerDialog timePicker;

		if (Functions.isNewVersion()) {
			// The final true argument opens the picker in 24-hour mode.
			timePicker = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, timePickerListener, _hour, _minute, true);
		} else {
			timePicker = new TimePickerDialog(this, timePickerListener, _hour, _minute, true);
		}

		timePicker.show();
	}

	/**
	 * Set zero values to distance and price textboxes.
	 */
	private void setZeroValues() {
		// Set zero values to distance and price textboxes
		_textDistance.setText(getString(R.string.zero) + " " + getString(R.string.units));
		// Distance shows zero in the configured units, and price shows zero in the configured
		// currency followed by a zero euro amount.
		_textPrice.setText(getString(R.string.zero) + " " + getString(R.string.currency) + " / 0 €");
	}

	/**
	 * Check for form data
	 * 
	 * @return boolean.
	 */
	private boolean isCoorectData() {
		// Both fields are checked without stopping early, so each empty field gets its own error
		// at once.
		boolean isCorrect = true;

		if (Functions.isEmpty(_editAddressFrom)) {
			_editAddressFrom.setError(getString(R.string.error_empty_field, getString(R.string.departure_address)));
			isCorrect = false;
		}

		if (Functions.isEmpty(_editHouseFrom)) {
			_editHouseFrom.setError(getString(R.string.error_empty_field, getString(R.string.house)));
			isCorrect = false;
		}

		return isCorrect;
	}

	/**
	 * The main menu click event.
	 * 
	 * @param position
	 *            menu item position.
	 */
	public void menuClick(final int position) {
		// Posted to the UI thread, so the method can be called from any thread. An open side menu
		// is closed before the chosen screen opens.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				
				if (_menu.isMenuShowing()) {
					_menu.toggle();
				}

				switch (position) {
				case Constants.MENU_USER_INFO:
					intent = new Intent(Order.this, UserInfo.class);
					intent.putExtra("client", _client);
					startActivity(intent);
					break;

				case Constants.MENU_TAXI_ON_MAP:
					// The selected city travels to the map screen in the client's tag.
					_client.setTag(_spinnerCity.getSelectedItem());
					intent = new Intent(Order.this, TaxiOnMap.class);
					intent.putExtra("client", _client);
					startActivity(intent);
					break;

				case Constants.MENU_FAVORITE_ADDRESS:
					intent = new Intent(Order.this, FavoriteAddress.class);
					intent.putExtra("client", _client);
					intent.putExtra("type", Constants.ACTIVITY_TYPE_EDIT);
					startActivity(intent);
					break;

				case Constants.MENU_ORDERS_HISTORY:
					intent = new Intent(Order.this, OrdersHistoryList.class);
					intent.putExtra("client", _client);
					startActivity(intent);
					break;

				case Constants.MENU_SETTINGS:
					intent = new Intent(Order.this, Settings.class);
					intent.putExtra("client", _client);
					startActivityForResult(intent, SETTINGS_ACTIVITY);
					break;

				case Constants.MENU_ABOUT:
					AboutDialog about = new AboutDialog(new ContextThemeWrapper(Order.this, R.style.DialogStyle), (CityHolder) _spinnerCity.getSelectedItem());
					about.setTitle(getString(R.string.title_about));
					about.show();
					break;

				case Constants.MENU_LOGOUT:
					intent = new Intent(Order.this, Login.class);
					intent.putExtra("client", _client);
					// Logout finishes this screen and hands the config-changed flag to Login.
					intent.putExtra("isConfigChanged", _isConfigChanged);
					startActivity(intent);
					finish();
					break;
				}
			}
		});
	}

	/**
	 * The main click event.
	 * 
	 * @param v
	 *            view.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.editDate:
			selectDateDialog();
			break;
			
		case R.id.editTime:
			selectTimeDialog();
			break;

		case R.id.btnSubmit:
			if (!isCoorectData()) {
				Toast.makeText(this, getString(R.string.msg_fill_all_fields),
						Toast.LENGTH_LONG).show();
			} else if (_cityFromIntent != null && findCity(_cityFromIntent) == -1) {
				Toast.makeText(this, getString(R.string.msg_no_taxi_in_your_city),
						Toast.LENGTH_LONG).show();
			} else {
				// A new calculation starts only if none is running. waitForDistance then waits for
				// whichever task is active before checking the route.
				if (_waitForDistanceDialogTerminate) {
					calcDistance();
				}
				
				waitForDistance(OrderConfirm.class, CONFIRM_ORDER_ACTIVITY);
			}
			break;
		}
	}

	/**
	 * Menu items click listeners.
	 */
	private class MenuTopClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnFavorites:
				// Favorites opens in select mode, and its result fills the pickup fields through
				// fillAddress.
				Intent intent = new Intent(Order.this, FavoriteAddress.class);
				intent.putExtra("type", Constants.ACTIVITY_TYPE_SELECT);
				startActivityForResult(intent, SELECT_FAVORITE_ACTIVITY);
				break;

			case R.id.btnLocation:
				intent = new Intent(Order.this, SelectLocation.class);
				// The location screen receives the currently selected city.
				intent.putExtra("city", (CityHolder) _spinnerCity.getSelectedItem());
				startActivityForResult(intent, SELECT_LOCATION_ACTIVITY);
				break;

			case R.id.btnMenu:
				_menu.toggle();
				break;
			}
		}
	}

	/**
	 * Listeners for addresses fields
	 */
	private class FocusChangedListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving either destination field recalculates the route, even when the field is
			// empty.
			if (!hasFocus) {
				calcDistance();
			}
		}
	}
	
	/**
	 * Listener for address from field
	 */
	private class AddressFromOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// An empty pickup street shows an error and skips the route. Otherwise the error is
			// cleared and the route is recalculated.
			if (!hasFocus) 	{
				if (Functions.isEmpty(_editAddressFrom)) {
					_editAddressFrom.setError(getString(R.string.error_empty_field, getString(R.string.departure_address)));
				} else {
					_editAddressFrom.setError(null);
					calcDistance();
				}
			}
		}
	}
	
	/**
	 * Listener for house from field
	 */
	private class HouseFromOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) 	{
				// Same rule for the pickup house number: empty shows an error, and filled clears
				// it and recalculates.
				if (Functions.isEmpty(_editHouseFrom)) {
					_editHouseFrom.setError(getString(R.string.error_empty_field, getString(R.string.house)));
				} else {
					_editHouseFrom.setError(null);
					calcDistance();
				}
			}
		}
	}

	/**
	 * Listeners that detect if side menu is open or not.
	 */
	private class MenuCloseListener implements SlidingMenu.OnCloseListener {
		@Override
		public void onClose() {
			// Both menu listeners keep the toggle button's checked state equal to whether the side
			// menu is showing.
			_btnMenu.setChecked(_menu.isMenuShowing());
		}
	}

	private class MenuOpenListener implements SlidingMenu.OnOpenListener {
		@Override
		public void onOpen() {
			_btnMenu.setChecked(_menu.isMenuShowing());
		}
	}

	/**
	 * Select from spinner time now or later.
	 */
	private class TimeItemSelectListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			// "Now" hides the date and time row. "Later" shows it below the data layout.
			if (position == 0) {
				Functions.slideUp(_layoutDateTime);
			} else {
				// Only a new order, with an id of 0 or less, gets the warning and the current date
				// and time. A loaded order keeps the values fillOrderForm placed there.
				if (_client.getOrder().getId() <= 0)
				{
					Toast.makeText(Order.this, getString(R.string.msg_taxi_warning), Toast.LENGTH_LONG).show();
					
					Calendar c = Calendar.getInstance();
					_year = c.get(Calendar.YEAR);
					_month = c.get(Calendar.MONTH);
					_day = c.get(Calendar.DAY_OF_MONTH);
					_hour = c.get(Calendar.HOUR_OF_DAY);
					_minute = c.get(Calendar.MINUTE);
					
					_editDate.setText(String.format("%d.%02d.%02d", _year, _month + 1, _day));
					_editTime.setText(String.format("%02d:%02d", _hour, _minute));
				}
										
				Functions.slideDown(_layoutDateTime, _layoutData);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	}
}
