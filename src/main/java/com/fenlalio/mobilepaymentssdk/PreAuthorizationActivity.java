/*
 * Performs a pre-authorization for an order, either with a stored card token from the launching
 * Intent or with card data typed into the inherited card form. With a token, the form is hidden
 * and the request is sent straight from onCreate. Without one, the pay button validates the input
 * and calls getBins. The flow then returns through the overridden onNo3dsCard or on3dsProcessed
 * hooks, which both build the card request. Either request finishes with order id, status 0 and
 * the requested amount, or passes the error to finishWithStatus.
 */
package com.fenlalio.mobilepaymentssdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class PreAuthorizationActivity extends BaseCardDataActivity implements View.OnClickListener {

    private String mOrderId;
    private float mAmount;
    private String mCardToken;
    private String mAccountSettlement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_data);
        getDataFromIntent();
        // A zero amount, a null order id or an uninitialised SDK singleton ends the activity with
        // status -6 before the form is set up; an empty but non-null order id passes this check.
        if (mAmount == 0 || mOrderId == null || !MyPos.getInstance().isInitialized()) {
            finishWithStatus(-6);
        } else {
            init();
            // The views are hidden after init has attached the pay button listener, so the button
            // cannot be pressed while the token request runs.
            if (mCardToken != null) {
                findViewById(R.id.pay_button).setVisibility(View.GONE);
                findViewById(R.id.activity_body).setVisibility(View.GONE);
                findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                preAuthorizationWithCardToken();
            }
        }
    }

    private void getDataFromIntent() {
        mAmount = getIntent().getFloatExtra(MyPos.INTENT_EXTRA_AMOUNT, 0);
        mOrderId = getIntent().getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID);
        mCardToken = getIntent().getStringExtra(MyPos.INTENT_EXTRA_CARD_TOKEN);
        mAccountSettlement = getIntent().getStringExtra(MyPos.INTENT_EXTRA_ACCOUNT_SETTLEMENT);
    }

    private void init() {
        mCardPanEdt = findViewById(R.id.pan_edt);
        mCardExpDateEdt = findViewById(R.id.exp_date_edt);
        mCardCvcEdt = findViewById(R.id.cvc_edt);
        mEmbossNameEdt = findViewById(R.id.emboss_name_edt);
        mEmailEdt = findViewById(R.id.email_edt);
        // Focus listeners, the Done action on the name field and hiding the custom-name row apply
        // only to manual entry.
        if (mCardToken == null) {
            setOnFocusChangeListeners();
            mEmbossNameEdt.setImeOptions(EditorInfo.IME_ACTION_DONE);
            findViewById(R.id.custom_name_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.pay_button).setOnClickListener(this);
        // A nonzero logo resource replaces the toolbar title, and the button title keeps its
        // layout text; otherwise both title and button text are set to the pre-authorization
        // string.
        int customLogoResId = getIntent().getIntExtra(MyPos.INTENT_EXTRA_CUSTOM_LOGO_RESOURCE, 0);
        if (customLogoResId != 0) {
            findViewById(R.id.toolbar_title_text_view).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.custom_logo)).setImageResource(customLogoResId);
        } else {
            ((TextView) findViewById(R.id.toolbar_title_text_view)).setText(
                    getString(R.string.preauthorization));
            ((TextView) findViewById(R.id.button_title)).setText(
                    getString(R.string.preauthorization));
        }
        // Installed on both paths, even when the token path hides the form.
        setPanExpDateInputListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            super.onBackPressed();
        } else if (v.getId() == R.id.pay_button) {
            if (validCardData()) {
                getBins(mAmount);
            }
        }
    }

    @Override
    public void onNo3dsCard() {
        super.onNo3dsCard();
        // Without 3-D Secure the request carries empty authentication fields; card type "1" or "2"
        // gets ECI "00", and any other gets "07".
        String eci = mCardType.equalsIgnoreCase("2") || mCardType.equalsIgnoreCase("1") ? "00" : "07";
        preAuthorizationWithCard("", eci, "", "", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is passed on to process3dsResponse after the
        // superclass call.
        process3dsResponse(requestCode, resultCode, data);
    }

    @Override
    protected void on3dsProcessed(String avv, String eci, String xid, String programProtocol, String dsTransactionId) {
        super.on3dsProcessed(avv, eci, xid, programProtocol, dsTransactionId);
        preAuthorizationWithCard(avv, eci, xid, programProtocol, dsTransactionId);
    }

    /**
     * The token request sets no card fields, only amount, currency, order id, token and
     * settlement.
     */
    private void preAuthorizationWithCardToken() {
        IPCIAPreAuthorization ipcPreAuth = new IPCIAPreAuthorization();
        ipcPreAuth.setAmount(Utils.formatAmount(mAmount));
        ipcPreAuth.setCurrency(MyPos.getInstance().getCurrency());
        ipcPreAuth.setOrderId(mOrderId);
        ipcPreAuth.setCardToken(mCardToken);
        ipcPreAuth.setAccountSettlement(mAccountSettlement);
        ipcPreAuth.setOnCommandCompleteListener(new IPCIAPreAuthorization.OnCommandCompleteListener() {
            @Override
            public void onCommandCompleted(String rrn) {
                hideProgressBar();
                Intent intent = new Intent();
                intent.putExtra(MyPos.INTENT_EXTRA_ORDER_ID, mOrderId);
                intent.putExtra(MyPos.INTENT_EXTRA_STATUS, 0);
                // The result reports the requested mAmount, not a value taken from the response.
                intent.putExtra(MyPos.INTENT_EXTRA_AMOUNT, mAmount);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int error) {
                hideProgressBar();
                finishWithStatus(error);
            }
        });
        ipcPreAuth.sendRequest();
    }

    private void preAuthorizationWithCard(String avv, String eci, String xid, String programProtocol,
                                          String dsTransactionId) {
        IPCIAPreAuthorization ipcPreAuth = new IPCIAPreAuthorization();
        ipcPreAuth.setCurrency(MyPos.getInstance().getCurrency());
        ipcPreAuth.setAmount(Utils.formatAmount(mAmount));
        ipcPreAuth.setOrderId(mOrderId);
        ipcPreAuth.setAccountSettlement(mAccountSettlement);
        ipcPreAuth.setCardType(mCardType);
        // mPAN, mCardType and mExpDate are inherited fields read here, while the name and CVC come
        // straight from the form fields.
        ipcPreAuth.setPan(mPAN);
        ipcPreAuth.setCardHolderName(mEmbossNameEdt.getText().toString());
        // mExpDate is MMYY, the request wants YYMM
        ipcPreAuth.setExpDate(mExpDate.substring(2, 4) + mExpDate.substring(0, 2));
        ipcPreAuth.setCVC(mCardCvcEdt.getText().toString());
        ipcPreAuth.setECI(eci);
        ipcPreAuth.setAVV(avv);
        ipcPreAuth.setXID(xid);
        ipcPreAuth.setProgramProtocol(programProtocol);
        ipcPreAuth.setDsTransactionId(dsTransactionId);

        ipcPreAuth.setOnCommandCompleteListener(new IPCIAPreAuthorization.OnCommandCompleteListener() {
            @Override
            public void onCommandCompleted(String rrn) {
                hideProgressBar();
                Intent intent = new Intent();
                intent.putExtra(MyPos.INTENT_EXTRA_ORDER_ID, mOrderId);
                intent.putExtra(MyPos.INTENT_EXTRA_STATUS, 0);
                intent.putExtra(MyPos.INTENT_EXTRA_AMOUNT, mAmount);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int error) {
                hideProgressBar();
                finishWithStatus(error);
            }
        });
        ipcPreAuth.sendRequest();
    }
}
