/*
 * Holds card-entry checks for subclasses: validCardData checks the five fields and sets mPAN and
 * mExpDate, getBins then asks IPCTdsBin and either starts Secure3DActivity or calls onNo3dsCard,
 * and process3dsResponse hands a passed 3-D Secure result to on3dsProcessed or finishes declined.
 */
package com.fenlalio.mobilepaymentssdk;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the card-payment SDK's base screen for entering a card (layout activity_card_data):
 * checks the card fields, looks up the card's BIN, runs 3-D Secure through Secure3DActivity when
 * the card needs it and finishes with a status. Subclasses set the field members, then go on in
 * onNo3dsCard or on3dsProcessed.
 */
public abstract class BaseCardDataActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_SECURE_3D = 1;

    protected EditText mCardPanEdt;
    protected EditText mCardExpDateEdt;
    protected EditText mCardCvcEdt;
    protected EditText mEmbossNameEdt;
    protected EditText mEmailEdt;

    /** The SDK card type from the BIN lookup. */
    protected String mCardType;
    /** The PAN's digits, set by validCardData. */
    protected String mPAN;
    /** The expiry as MMYY, set by validCardData. */
    protected String mExpDate;

    /** A field that loses focus shows its error, if any. */
    protected void setOnFocusChangeListeners() {
        View.OnFocusChangeListener listener = (v, hasFocus) -> {
            if (!hasFocus) {
                ((EditText) v).setError(fieldError((EditText) v));
            }
        };
        for (EditText field : fields()) {
            field.setOnFocusChangeListener(listener);
        }
    }

    /** Groups the PAN's digits by four ("4111 1111 ...") and writes the expiry as MM/YY. */
    protected void setPanExpDateInputListeners() {
        mCardPanEdt.addTextChangedListener(new DigitsFormatter(19, 4, ' '));
        mCardExpDateEdt.addTextChangedListener(new DigitsFormatter(4, 2, '/'));
    }

    /** Shows a toast for the first wrong field; when all are right sets mPAN and mExpDate. */
    protected boolean validCardData() {
        for (EditText field : fields()) {
            String error = fieldError(field);
            if (error != null) {
                Utils.showErrorToast(this, error);
                return false;
            }
        }
        mPAN = digits(mCardPanEdt);
        mExpDate = digits(mCardExpDateEdt);
        return true;
    }

    /**
     * Looks up the card's BIN, then starts 3-D Secure for the amount or calls onNo3dsCard. A failed
     * lookup finishes with its error code.
     */
    protected void getBins(final float amount) {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        IPCTdsBin tdsBin = new IPCTdsBin();
        tdsBin.setmCurrency(MyPos.getInstance().getCurrency());
        tdsBin.setCardPan(mPAN);
        tdsBin.setOnCommandCompleteListener(new IPCTdsBin.OnCommandCompleteListener() {
            @Override
            public void onCommandComplete(String mid, String bin, String billingDescriptor, String walletId,
                                          String cardType, boolean is3DSEnabled) {
                mCardType = cardType;
                if (is3DSEnabled) {
                    Intent intent = new Intent(BaseCardDataActivity.this, Secure3DActivity.class);
                    intent.putExtra("card_pan", mPAN);
                    intent.putExtra("exp_date", mExpDate);
                    intent.putExtra("email", mEmailEdt.getText().toString().trim());
                    intent.putExtra("amount", amount);
                    intent.putExtra("currency", MyPos.getInstance().getCurrency());
                    intent.putExtra("bin", bin);
                    intent.putExtra("mid", mid);
                    intent.putExtra("billing_descriptor", billingDescriptor);
                    intent.putExtra("wallet_id", walletId);
                    startActivityForResult(intent, REQUEST_CODE_SECURE_3D);
                } else {
                    onNo3dsCard();
                }
            }

            @Override
            public void onError(int error) {
                hideProgressBar();
                finishWithStatus(error);
            }
        });
        tdsBin.sendRequest();
    }

    /**
     * Takes the result of the 3-D Secure screen: calls on3dsProcessed when it passed, else finishes
     * with the declined status.
     */
    protected void process3dsResponse(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SECURE_3D) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            on3dsProcessed(data.getStringExtra("avv"), data.getStringExtra("eci"), data.getStringExtra("xid"),
                    data.hasExtra("program_protocol") ? data.getStringExtra("program_protocol") : "",
                    data.hasExtra("ds_transaction_id") ? data.getStringExtra("ds_transaction_id") : "");
        } else {
            hideProgressBar();
            finishWithStatus(MyPos.ERROR_DECLINED);
        }
    }

    /** The card needs no 3-D Secure. */
    protected void onNo3dsCard() {
    }

    /** 3-D Secure passed with these values. */
    protected void on3dsProcessed(String avv, String eci, String xid, String programProtocol, String dsTransactionId) {
    }

    /** Finishes with RESULT_OK and the status in MyPos.INTENT_EXTRA_STATUS (0 means success). */
    protected void finishWithStatus(int status) {
        Intent intent = new Intent();
        intent.putExtra(MyPos.INTENT_EXTRA_STATUS, status);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void hideProgressBar() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    private EditText[] fields() {
        return new EditText[]{mCardPanEdt, mCardExpDateEdt, mCardCvcEdt, mEmbossNameEdt, mEmailEdt};
    }

    /** The error text of a card field, or null when its content is right. */
    private String fieldError(EditText field) {
        String text = field.getText().toString().trim();
        if (field == mCardPanEdt && !IPCTdsBin.isPan(digits(field))) {
            return getString(R.string.error_invalid_card_code);
        }
        // MMYY with a month from 01 to 12.
        if (field == mCardExpDateEdt && !digits(field).matches("(0[1-9]|1[0-2])\\d{2}")) {
            return getString(R.string.error_invalid_card_expiration_date);
        }
        if (field == mCardCvcEdt && !text.matches("\\d{3,4}")) {
            return getString(R.string.error_invalid_card_cvc);
        }
        if (field == mEmbossNameEdt && text.isEmpty()) {
            return getString(R.string.error_invalid_card_holder_name);
        }
        if (field == mEmailEdt && !Utils.isEmailValid(text)) {
            return getString(R.string.error_invalid_email);
        }
        return null;
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("\\D", "");
    }

    /** Keeps at most maxDigits digits and puts the separator after every group of groupSize. */
    private static class DigitsFormatter implements TextWatcher {
        private final int maxDigits;
        private final int groupSize;
        private final char separator;
        private boolean formatting;

        DigitsFormatter(int maxDigits, int groupSize, char separator) {
            this.maxDigits = maxDigits;
            this.groupSize = groupSize;
            this.separator = separator;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The replace below calls this again; an input filter may also drop the separator.
            if (formatting) {
                return;
            }
            String digits = s.toString().replaceAll("\\D", "");
            StringBuilder formatted = new StringBuilder();
            for (int i = 0; i < digits.length() && i < maxDigits; i++) {
                if (i > 0 && i % groupSize == 0) {
                    formatted.append(separator);
                }
                formatted.append(digits.charAt(i));
            }
            if (!formatted.toString().equals(s.toString())) {
                formatting = true;
                s.replace(0, s.length(), formatted);
                formatting = false;
            }
        }
    }
}
