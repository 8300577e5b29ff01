/*
 * Edits the extra details of an order: trip type, arrival time and comments, with a link to the
 * payments screen. The launching intent's extras serve as the working state. Every change is
 * written back to getIntent(), and each start rebuilds the fields and views from those extras, so
 * values survive a visit to the payments screen. Whether a time can be chosen depends on a server
 * config request made on each rebuild. Leaving by the back key or finish always returns RESULT_OK
 * with the trip flag, arrival time and comments.
 */
package org.syvotor.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.prilevel.androidtools.holder.DateTimeHolder;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.syvotor.Configs;
import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.helper.DrawerIndicatorHelper;
import org.syvotor.android.helper.ToastHelper;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.holder.BasicAnswerHolder;
import org.syvotor.http.holder.ContentHolder;
import org.syvotor.http.request.ConfigStatusRequest;
import org.syvotor.ui.OrderDetailsView;

public class OrderMoreDetailsActivity extends ControllerActivity {

    /**
     * Extra keys shared with the caller, used for both the input intent and the result;
     * PRIOR_ORDER is only read.
     */
    public static final String BUSINESS_TRIP = "businessTrip";
    public static final String ARRIVAL_TIME = "arrivalTime";
    public static final String PRIOR_ORDER = "priorOrder";
    public static final String COMMENTS = "comments";

    private OrderDetailsView tripTypeView;
    private OrderDetailsView paymentsView;
    private OrderDetailsView orderTimeView;
    private EditText textComments;

    private EnumConstants.TRIP_TYPE tripType = EnumConstants.TRIP_TYPE.PRIVATE;
    /**
     * Chosen time in milliseconds since the epoch; -1, or any value not above 0, means order now.
     */
    private long arrivalTime = -1;
    /**
     * True for an order that is already a prior order; its time then stays as it is and cannot be
     * edited here.
     */
    private boolean isPriorOrder = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_more_details);
        setUpActionBar();

        drawerIndicatorHelper = new DrawerIndicatorHelper(this, menuFrame, findViewById(android.R.id.home), true, v -> finish());

        tripTypeView = findViewById(R.id.menuTripType);
        paymentsView = findViewById(R.id.menuPayments);
        orderTimeView = findViewById(R.id.menuOrderTime);
        textComments = findViewById(R.id.editComments);

        // The watcher field is initialized when the activity is constructed, so it is ready here.
        // From now on every text change, including the setText in setUpActivity, is copied into
        // the intent.
        textComments.addTextChangedListener(textWatcher);

        tripTypeView.setOnClickListener(v -> setTripType());
        paymentsView.setOnClickListener(v -> Functions.getInstance().startActivity(OrderMoreDetailsActivity.this, InfoActivity.class, EnumConstants.FRAGMENT.PAYMENTS));
        orderTimeView.setOnClickListener(v -> setArrivalTime());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUpActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Every exit path returns RESULT_OK, so the caller always receives the current trip flag,
        // time and comment text.
        Intent data = new Intent();
        data.putExtra(BUSINESS_TRIP, isBusiness());
        data.putExtra(ARRIVAL_TIME, arrivalTime);
        data.putExtra(COMMENTS, textComments.getText().toString());
        setResult(RESULT_OK, data);
        super.finish();
    }

    private void setUpActivity() {
        Intent data = getIntent();

        // A missing flag means a private trip.
        tripType = data.getBooleanExtra(BUSINESS_TRIP, false)
                ? EnumConstants.TRIP_TYPE.BUSINESS : EnumConstants.TRIP_TYPE.PRIVATE;
        // The current field value is the default, which is -1 on the first start.
        arrivalTime = data.getLongExtra(ARRIVAL_TIME, arrivalTime);
        isPriorOrder = data.getBooleanExtra(PRIOR_ORDER, false);
        paymentsView.setDescription(Functions.getInstance().getPaymentsMethods(this, getPreferences()));
        textComments.setText(data.getStringExtra(COMMENTS));
        // Moves the cursor to the end of the restored comment.
        textComments.setSelection(textComments.length());
        setUpTripType();
        setUpMenuOrderTime();
    }

    private void setUpTripType() {
        tripTypeView.setDescription(tripType.getTitleResId());
        // Payments can be opened only for private trips.
        paymentsView.setEnabled(tripType == EnumConstants.TRIP_TYPE.PRIVATE);
    }

    private void setUpMenuOrderTime() {
        orderTimeView.setDescription(getArrivalTime());
        // Asks the server for the allow_prior_order setting; ConfigStatusAnswer then enables the
        // time picker or resets the time.
        HttpHelper.getInstance().call(
                this,
                new ConfigStatusRequest(this, "allow_prior_order"),
                new ConfigStatusAnswer(this)
        );
    }

    private String getArrivalTime() {
        // Date and time are formatted from the same timestamp; a value of 0 or less shows the
        // order-now label.
        return arrivalTime > 0
                ? getString(R.string.template_date_time, new DateTimeHolder(arrivalTime).getDateFormattedString(), new DateTimeHolder(arrivalTime).getTimeString())
                : getString(R.string.order_now);
    }

    private void setUpDate(long date) {
        getIntent().putExtra(ARRIVAL_TIME, date);
    }

    private void setTripType() {
        // The items are built from TRIP_TYPE.values() in order, so the chosen index equals the
        // enum ordinal.
        DialogParamsHolder params = new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.SIMPLE_SELECT).setTitle(getString(R.string.title_trip_type)).setItems(getTripTypes()).setCheckedItem(tripType.ordinal()).setOnClickListener((dialog, which) -> {
            tripType = EnumConstants.TRIP_TYPE.values()[which];
            getIntent().putExtra(BUSINESS_TRIP, isBusiness());
            setUpTripType();
            dialog.dismiss();
        });
        DialogFragmentController.make(params, getSupportFragmentManager()).show();
    }

    private void setArrivalTime() {
        // The picker starts at the chosen time, or at the current time when none is set.
        DialogParamsHolder params = new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.DATE_TIME_PICKER).setInitValue(arrivalTime > 0 ? arrivalTime : System.currentTimeMillis()).setOnDateTimeSet(new DialogParamsHolder.OnDateTimeSet() {
            @Override
            public void set(long dateInMills) {
                // The new time goes into the intent, and setUpActivity reloads every field from it
                // and repeats the config request.
                setUpDate(dateInMills);
                setUpActivity();
            }

            @Override
            public void cancel() {
            }
        });
        DialogFragmentController.make(params, getSupportFragmentManager()).show();
    }

    private String[] getTripTypes() {
        return Arrays.stream(EnumConstants.TRIP_TYPE.values()).map(EnumConstants.TRIP_TYPE::getTitleResId).map(this::getString).toArray(String[]::new);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getIntent().putExtra(COMMENTS, s.toString());
        }
    };

    /**
     * @return true if business trip was selected, false if private trip
     */
    private boolean isBusiness() {
        return tripType == EnumConstants.TRIP_TYPE.BUSINESS;
    }

    private class ConfigStatusAnswer extends org.syvotor.http.answer.socketproxy.ConfigStatusAnswer {

        public ConfigStatusAnswer(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(BasicAnswerHolder<ContentHolder<JsonObject>> result) {
            super.onSuccess(result);
            // Views are touched only while the activity is active.
            if (OrderMoreDetailsActivity.this.isActive()) {
                boolean allowPriorOrder = Configs.getInstance().isAllowPriorOrder();
                // The picker is enabled only when the request succeeded, the setting read after
                // super.onSuccess allows prior orders, and the order is not already a prior order.
                // Example: a successful, allowed result with isPriorOrder true leaves the picker
                // disabled without resetting the time.
                orderTimeView.setEnabled(result.isSuccess() && allowPriorOrder && !isPriorOrder);
                // A failed or disallowed result resets the time to order now, except for a prior
                // order.
                if (!(result.isSuccess() && allowPriorOrder) && !isPriorOrder) {
                    onError();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            onError();
        }

        private void onError() {
            // A prior order keeps its time. Any other order goes back to "order now": the intent
            // extra, arrivalTime (which finish returns) and the label.
            if (!isPriorOrder) {
                // Both the intent extra and the field are reset, so a later rebuild from the
                // intent cannot bring back the old time.
                setUpDate(-1);
                arrivalTime = -1;
            }
            if (OrderMoreDetailsActivity.this.isActive()) {
                orderTimeView.setEnabled(false);
                if (!isPriorOrder) {
                    orderTimeView.setDescription(getArrivalTime());
                    ToastHelper.makeText(getContext(), R.string.msg_prior_order_disabled, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
