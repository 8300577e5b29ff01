/*
 * Lets the user edit a pickup ("from") and a destination ("to") address and returns both holders
 * as the activity result. setUpActivity reads the addresses, the focused field and an optional
 * location from the intent, then wires watchers and focus listeners to two street/house field
 * pairs. These feed one shared suggestion list: recent addresses when a street field gains focus
 * or is emptied, place autocomplete once AUTOCOMPLETE_THRESHOLD characters are typed. A picked
 * suggestion goes through showAddress, which may geocode a place id first, and is stored by
 * setAddressFrom or setAddressTo, which keep the submit button current through `changed`. Each
 * exit runs finish, which geocodes addresses lacking a valid location and reports RESULT_OK only
 * when both are set.
 */
package org.syvotor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.adapter.ListAddressesAdapter;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.android.helper.GeocodeHelper;
import org.syvotor.android.helper.RecyclerViewBuilder;
import org.syvotor.android.holder.AddressFromMapHolder;
import org.syvotor.android.holder.CurrentCityHolder;
import org.syvotor.android.interfaces.AddressFromMap;
import org.syvotor.android.interfaces.OnAddressChanged;
import org.syvotor.android.watchers.AddressEmptyWatcher;
import org.syvotor.android.watchers.StreetEmptyWatcher;
import org.syvotor.http.answer.GeoAnswer;
import org.syvotor.http.answer.LastAddressesGetAnswer;
import org.syvotor.http.request.GeocodeRequest;
import org.syvotor.http.request.LastAddressesRequest;
import org.syvotor.http.request.PlaceAutocompleteRequest;
import org.syvotor.http.request.city.CityGetByLocationRequest;

public class SelectAddressesActivity extends ControllerActivity {

	/**
	 * FROM and TO name both the incoming extras and the extras of the returned result.
	 */
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String LOCATION = "location";
	/**
	 * A FOCUSED value equal to TO focuses the destination; any other value, or none, focuses the
	 * origin.
	 */
	public static final String FOCUSED = "focused";
	/**
	 * Typing 1 or 2 characters sends no autocomplete request; the third character sends the first
	 * one.
	 */
	public static final int AUTOCOMPLETE_THRESHOLD = 3;
	private AddressFromMapHolder addressFrom;
	private AddressFromMapHolder addressTo;
	/**
	 * Set in setUpActivity; setAddressFrom and setAddressTo call it, so they must not run before
	 * that.
	 */
	private OnAddressChanged changed;
	private ListAddressesAdapter adapter;
	/**
	 * Stays "" until GetCityAnswer succeeds, so autocomplete requests sent earlier, or without a
	 * location extra, carry an empty city.
	 */
	private String preferCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_addresses);
		setUpActionBar();
		drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame,
				findViewById(android.R.id.home), true, view -> finish());
		setUpActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back goes through finish so the caller still gets the result.
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void finish() {
        // Runs before the extras are written, so the returned holders carry coordinates wherever
        // the lookup filled them in.
        validateAddresses();
		Intent intent = new Intent();
        intent.putExtra(FROM, addressFrom);
		intent.putExtra(TO, addressTo);
		// A cancelled result still carries both extras, one of which may be null.
		setResult(isNotAddressesEmpty() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
		super.finish();
	}

	private void setUpActivity() {
        Intent intent = getIntent();
		Location location = intent.getParcelableExtra(LOCATION);
		String focused = intent.getStringExtra(FOCUSED);
        addressFrom = intent.getParcelableExtra(FROM);
		addressTo = intent.getParcelableExtra(TO);
		if (focused == null) {
			focused = FROM;
		}
		if (location != null) {
			HttpHelper.getInstance().call(this, new CityGetByLocationRequest(this, location.getLatitude(), location.getLongitude()),
					new GetCityAnswer(this));
		}
		// Exactly one of focusFrom and focusTo is true.
		boolean focusFrom = !focused.equals(TO);
		boolean focusTo = focused.equals(TO);

		TextView labelFrom = findViewById(R.id.textLabelFrom);
		EditText editStreetFrom = findViewById(R.id.editStreetFrom);
		EditText editHouseFrom = findViewById(R.id.editHouseFrom);
		View btnClearFrom = findViewById(R.id.btnClearFrom);
        View btnSubmit = findViewById(R.id.btnSubmit);

		TextView labelTo = findViewById(R.id.textLabelTo);
		EditText editStreetTo = findViewById(R.id.editStreetTo);
		EditText editHouseTo = findViewById(R.id.editHouseTo);
		View btnClearTo = findViewById(R.id.btnClearTo);


		// Submit needs both street fields non-empty and both holders set, so typed street text
		// alone never enables it.
		changed = () -> {
            boolean enabled = !TextUtils.isEmpty(editStreetFrom.getText()) && !TextUtils.isEmpty(editStreetTo.getText())
                    && isNotAddressesEmpty();
            btnSubmit.setEnabled(enabled);
        };

        // One watcher instance is shared by both street fields, and a change in either
        // re-evaluates the button.
        TextWatcher textWatcher = new StreetEmptyWatcher(changed);
        editStreetFrom.addTextChangedListener(textWatcher);
        editStreetTo.addTextChangedListener(textWatcher);

		// Заполнение полей адресов
		setAddress(labelFrom, editStreetFrom, editHouseFrom, R.string.from, addressFrom, focusFrom);
		// StreetEmptyWatcher is already attached, so this prefill updates the button. The
		// autocomplete and house watchers are attached only afterwards, so the prefill does not
		// trigger them or clear the holders' coordinates.
		setAddress(labelTo, editStreetTo, editHouseTo, R.string.to, addressTo, focusTo);

		editStreetFrom.addTextChangedListener(new StreetTextWatcher(this, editStreetFrom, true));
		editStreetFrom.addTextChangedListener(new AddressEmptyWatcher(editStreetFrom, editHouseFrom, btnClearFrom));

        // The house watcher is attached before the "empty" watcher, so the holder is updated first
        // on each house edit.
        editHouseFrom.addTextChangedListener(new HouseTextWatcher(true));
		editHouseFrom.addTextChangedListener(new AddressEmptyWatcher(editStreetFrom, editHouseFrom, btnClearFrom));

		// Подсказки при фокусе на поле адреса
		editStreetFrom.setOnFocusChangeListener((view, hasFocus) -> {
			// Focusing the origin street loads recent origin addresses into the list.
			if (hasFocus) {
				getMostPopularAddress(true);
			}
		});

		editStreetTo.addTextChangedListener(new StreetTextWatcher(this, editStreetTo, false));
		editStreetTo.addTextChangedListener(new AddressEmptyWatcher(editStreetTo, editHouseTo, btnClearTo));

		editHouseTo.addTextChangedListener(new HouseTextWatcher(false));
		editHouseTo.addTextChangedListener(new AddressEmptyWatcher(editStreetTo, editHouseTo, btnClearTo));

		// Pressing Done in the destination house field ends the screen with the current addresses.
		editHouseTo.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finish();
                return true;
            }
            return false;
        });

		editStreetTo.setOnFocusChangeListener((view, hasFocus) -> {
			if (hasFocus) {
				getMostPopularAddress(false);
			}
		});

		// Кнопка Х
		btnClearFrom.setVisibility(addressFrom == null ? View.INVISIBLE : View.VISIBLE);
        btnClearFrom.setOnClickListener(view -> {
			// Clearing resets the label and fields and nulls the holder, which disables submit
			// through `changed`.
			setAddress(labelFrom, editStreetFrom, editHouseFrom, R.string.from, null, focusFrom);
            setAddressFrom(null);
            view.setVisibility(View.INVISIBLE);
			editStreetFrom.requestFocus();
		});

		btnClearTo.setVisibility(addressTo == null ? View.INVISIBLE : View.VISIBLE);
		btnClearTo.setOnClickListener(view -> {
            setAddress(labelTo, editStreetTo, editHouseTo, R.string.to, null, focusFrom);
            setAddressTo(null);
            view.setVisibility(View.INVISIBLE);
			editStreetTo.requestFocus();
		});

        btnSubmit.setOnClickListener(view -> finish());

		// The adapter is created once; its click listener captures this screen's views.
		if (adapter == null) {
			// isFrom comes from the adapter's current mode, which showAddresses sets, so a click
			// fills the field whose suggestions are on screen.
			adapter = new ListAddressesAdapter(new ArrayList<>(), false, (holder, isFrom) -> {
				if (isFrom) {
					showAddress(labelFrom, editStreetFrom, editHouseFrom, R.string.from, holder, true);
				} else {
					showAddress(labelTo, editStreetTo, editHouseTo, R.string.to, holder, false);
				}
			});
		}

		fillData();

		// Подсказки
		getMostPopularAddress(focusFrom);
	}

	/**
	 * The parameter shadows the addressFrom field. This method only fills the views and never
	 * stores the address.
	 */
	private void setAddress(TextView label, EditText street, EditText house, int stringId, AddressFromMap addressFrom, boolean setFocus) {
		if (addressFrom != null) {
			// For a place with a comment, the comment goes in the street field and the house is
			// left empty, giving a label such as "From - province, full address".
			if (addressFrom.isEstablishment() && !TextUtils.isEmpty(addressFrom.getComment())) {
				label.setText(String.format("%s - %s, %s", getString(stringId), addressFrom.getProvince(), addressFrom.getAddressFull()));
				street.setText(addressFrom.getComment());
				house.setText("");
			} else {
				label.setText(String.format("%s - %s", getString(stringId), addressFrom.getProvince()));
				street.setText(addressFrom.getStreet());
				house.setText(addressFrom.getHouse());
			}
			// Puts the cursor at the end of the filled text.
			street.setSelection(street.length());
			house.setSelection(house.length());
		} else {
			label.setText(getString(stringId));
			street.setText("");
			house.setText("");
		}
		if (setFocus) {
			street.requestFocus();
		}
	}

	private void showAddress(TextView label, EditText street, EditText house, int stringId, AddressFromMapHolder holder, boolean isFrom) {
		// Places without a valid location but with a place id are geocoded first. The callback
		// then fills the origin and moves on to the destination, or stores the destination and
		// finishes.
		if (holder.isEstablishment() && !holder.isValidLocation() && !TextUtils.isEmpty(holder.getPlaceId())) {
			HttpHelper.getInstance().call(SelectAddressesActivity.this, new GeocodeRequest(SelectAddressesActivity.this, holder.getPlaceId()),
					new GeoAnswer(SelectAddressesActivity.this, addressHolder -> {
						if (isFrom) {
							findViewById(R.id.editStreetTo).requestFocus();
							setAddress(label, street, house, stringId, addressHolder, false);
							setAddressFrom(addressHolder);
						} else {
							setAddressTo(addressHolder);
							finish();
						}
					}));
		} else if (isFrom) {
			// Focus leaves the origin street before its text is set, so StreetTextWatcher, which
			// acts only on the focused field, sends no autocomplete for it. Without a house or a
			// valid location, focus goes to the house field so the user can enter one.
			if (TextUtils.isEmpty(holder.getHouse()) && !holder.isValidLocation()) {
				house.requestFocus();
			} else {
				findViewById(R.id.editStreetTo).requestFocus();
			}
			setAddress(label, street, house, stringId, holder, false);
			setAddressFrom(holder);
		} else {
			// A destination without a house that is not a place waits for house entry; otherwise
			// the choice is complete and the screen finishes.
			if (TextUtils.isEmpty(holder.getHouse()) && !holder.isEstablishment()) {
				setAddress(label, street, house, stringId, holder, true);
				setAddressTo(holder);
				house.requestFocus();
			} else {
				setAddressTo(holder);
				finish();
			}
		}
	}

	private void fillData() {
		RecyclerView listView = findViewById(R.id.listView);
		RecyclerViewBuilder builder = new RecyclerViewBuilder();
		// No header view is given; items are separated by the default divider.
		builder.build(SelectAddressesActivity.this, listView, null, R.drawable.divider_default, adapter);
		listView.setHasFixedSize(false);
	}

	private void getMostPopularAddress(boolean isFrom) {
		// The answer goes to showAddresses with the same isFrom, which later decides which field a
		// click fills.
		HttpHelper.getInstance().call(SelectAddressesActivity.this, new LastAddressesRequest(SelectAddressesActivity.this, isFrom),
				new LastAddressesGetAnswer(SelectAddressesActivity.this, addressHolders -> showAddresses(addressHolders, isFrom)),
				getResources().getInteger(R.integer.animation_default));
	}

	private void showAddresses(Collection<AddressFromMapHolder> holders, boolean isFrom) {
		// Answers that arrive after the screen is no longer active are ignored.
		if (!isActive()) {
			return;
		}
		final View list = findViewById(R.id.listView);
		// A null or empty answer only hides the list; the adapter keeps its old items.
		if (holders == null || holders.isEmpty()) {
			list.setVisibility(View.GONE);
		} else {
			list.setVisibility(View.VISIBLE);
			final RecyclerView listView = findViewById(R.id.listView);
			listView.scheduleLayoutAnimation();
			// The adapter's list is replaced in place and then refreshed in full.
			adapter.getList().clear();
			adapter.getList().addAll(holders);
			adapter.setAddressFrom(isFrom);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only holders without a valid location are looked up, and the result is applied to the same
	 * holder object.
	 */
	private void validateAddresses() {
        Functions instance = Functions.getInstance();
        if (addressFrom != null && !addressFrom.isValidLocation()) {
            instance.setUpAddress(addressFrom, new GeocodeHelper().getAddress(this, addressFrom));
        }
		if (addressTo != null && !addressTo.isValidLocation()) {
			instance.setUpAddress(addressTo, new GeocodeHelper().getAddress(this, addressTo));
		}
	}

    private boolean isNotAddressesEmpty() {
		return addressFrom != null && addressTo != null;
	}

    private void setAddressFrom(AddressFromMapHolder addressFrom) {
        this.addressFrom = addressFrom;
        changed.onAddressChanged();
    }

    private void setAddressTo(AddressFromMapHolder addressTo) {
        this.addressTo = addressTo;
        changed.onAddressChanged();
    }

    /**
     * Acts only when its own field has focus, so text set by code into an unfocused field sends no
     * request.
     */
    private class StreetTextWatcher implements TextWatcher {

        private View view;
        private boolean isAddressFrom;
        private Context context;

        public StreetTextWatcher(Context context, View view, boolean isAddressFrom) {
            this.context = context;
            this.view = view;
            this.isAddressFrom = isAddressFrom;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence editable, int start, int before, int count) {
            if (view.isFocused()) {
                int length = editable.length();
                // Length 0 reloads recent addresses, and lengths 1 and 2 leave the list unchanged.
                // For example, "Ma" sends nothing and "Mai" sends an autocomplete request.
                if (length > 0) {
                    if (length >= AUTOCOMPLETE_THRESHOLD) {
                        HttpHelper.getInstance().call(context, new PlaceAutocompleteRequest(context, preferCity, editable.toString()),
                                new PlaceAutocompleteAnswer(context, isAddressFrom));
                    }
                } else {
                    getMostPopularAddress(isAddressFrom);
                }
            }
        }
    }

    private class HouseTextWatcher implements TextWatcher {

        private boolean isAddressFrom;

        public HouseTextWatcher(boolean isAddressFrom) {
            this.isAddressFrom = isAddressFrom;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence editable, int start, int before, int count) {
            // The edit goes into the currently stored holder for that side; with no holder it has
            // no effect.
            if (isAddressFrom) {
                if (addressFrom != null) {
                    addressFrom.setHouse(editable.toString());
                    // The old coordinates belonged to the previous house number, so they are
                    // dropped and finish geocodes the address again.
                    addressFrom.clearLatLng();
                }
            } else {
                if (addressTo != null) {
                    addressTo.setHouse(editable.toString());
                    addressTo.clearLatLng();
                }
            }
        }
    }

    private class PlaceAutocompleteAnswer extends org.syvotor.http.answer.PlaceAutocompleteAnswer {

        private boolean isAddressFrom;

        public PlaceAutocompleteAnswer(Context context, boolean isAddressFrom) {
            super(context);
            this.isAddressFrom = isAddressFrom;
        }

        @Override
        public void onSuccess(List<AddressFromMapHolder> addressList) {
            // Deduplicates by getKey. A later match replaces the earlier value but keeps the first
            // one's position, so results that share street, province and comment show once.
            // Distinct addresses whose hash codes collide are merged too.
            Collection<AddressFromMapHolder> values = addressList.stream().collect(Collectors.toMap(this::getKey, address -> address, (earlier, later) -> later, LinkedHashMap::new)).values();
            showAddresses(values, isAddressFrom);
        }

        private int getKey(AddressFromMapHolder address) {
            return (address.getStreet() + address.getProvince() + address.getComment()).hashCode();
        }
    }

    private class GetCityAnswer extends org.syvotor.http.answer.GetCityAnswer {

        public GetCityAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(CurrentCityHolder city) {
            // A missing city name is stored as "" so autocomplete requests never carry null.
            preferCity = city.getName() != null ? city.getName() : "";
        }
    }
}
