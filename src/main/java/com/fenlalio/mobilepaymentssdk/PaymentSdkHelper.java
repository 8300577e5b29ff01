/*
 * Collects card details from caller-supplied text fields, validates them, and registers the card
 * as a stored token through a chain of asynchronous requests. A click on the add button validates
 * the input, re-initialises the shared SDK singleton from the Configs, and sends a BIN lookup.
 * That lookup's listener fills the PaymentCardHolder, then either hands a 3-D Secure Intent to the
 * callback or stores the card at once. The 3-D Secure result comes back only through
 * onActivityResult, which the caller must invoke; storeCard then sends a store request whose
 * listener sets the token and reports the card via onConfirmed.
 */
package com.fenlalio.mobilepaymentssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;
import com.fenlalio.mobilepaymentssdk.interfaces.Configs;
import com.fenlalio.mobilepaymentssdk.interfaces.OnPaymentCardAdd;

public class PaymentSdkHelper {

    /**
     * Request code put on the 3-D Secure Intent; onActivityResult ignores results carrying any
     * other code.
     */
    private final static int REQUEST_CODE_SECURE_3D = 1;

    /**
     * One holder is reused across attempts; each BIN response overwrites its card fields and each
     * store response its token.
     */
    private PaymentCardHolder card;
    private OnPaymentCardAdd paymentCardAdd;
    private Context context;
    /**
     * Amount sent both to the 3-D Secure screen and in the store request.
     */
    private float verificationAmount;

    private EditText cardCodeEdit;
    private EditText cardExpDateEdit;
    private EditText cardCvvCodeEdit;
    private EditText cardHolderNameEdit;
    private EditText emailEdit;

    /**
     * Card type from the BIN response; storeCard reads it, so TdsBinListener must set it before
     * any store request is built.
     */
    private String cardType;

    public PaymentSdkHelper(Context context, EditText cardCodeEdit,  EditText cardExpDateEdit, EditText cardCvvCodeEdit,
                                  EditText cardHolderNameEdit,  EditText emailEdit, Button addCardButton,
                                  OnPaymentCardAdd paymentCardAdd,Configs configs) {
        this.context = context;
        this.paymentCardAdd = paymentCardAdd;
        verificationAmount = 0.10f;

        this.cardCodeEdit = cardCodeEdit;
        this.cardExpDateEdit = cardExpDateEdit;
        this.cardCvvCodeEdit = cardCvvCodeEdit;
        this.cardHolderNameEdit = cardHolderNameEdit;
        this.emailEdit = emailEdit;

        card = new PaymentCardHolder();

        // Invalid input only shows a toast and never reaches the callback; each valid click calls
        // onStarted and re-runs init on the singleton before isInitialized is checked, reporting
        // error 1 if it is not.
        addCardButton.setOnClickListener(v -> {
            if (validateCardData()) {
                paymentCardAdd.onStarted();
                MyPos sdk = MyPos.getInstance();
                sdk.init(configs.getSID(), configs.getWalletNumber(), configs.getCurrency(), configs.getClientPrivateKey(), configs.getServerPublicKey(),configs.isSandbox());
                sdk.setKeyIndex(configs.getKeyIndex());
                if (sdk.isInitialized()) {
                    getBins();
                } else {
                    paymentCardAdd.onError(1);
                }
            }
        });
    }

    /**
     * Dashes are stripped from the PAN. The expiry is split by position from the MM/YY field, so
     * "07/27" yields month "07" and year "27". The listener captures these values now instead of
     * re-reading the fields when the response arrives.
     */
    private void getBins() {

        IPCTdsBin tdsBins = new IPCTdsBin();
        tdsBins.setmCurrency(MyPos.getInstance().getCurrency());
        tdsBins.setCardPan(cardCodeEdit.getText().toString().replaceAll("-", ""));
        tdsBins.setOnCommandCompleteListener(new TdsBinListener(cardHolderNameEdit.getText().toString(),
                cardCodeEdit.getText().toString().replaceAll("-", ""), cardExpDateEdit.getText().toString().substring(0, 2),
                cardExpDateEdit.getText().toString().substring(3, 5),emailEdit.getText().toString().trim()));
        tdsBins.sendRequest();
    }

    private boolean validateCardData() {
        // The field holds dashes, so a 16-digit number in four groups such as 1111-2222-3333-4444
        // is exactly 19 characters; only this minimum is enforced.
        if (cardCodeEdit.getText().length() < 19) {
            Utils.showErrorToast(context, context.getString(taksi.mypossdk.R.string.error_invalid_card_code));
            return false;
        }
        // The length check runs first so substring(0, 2) cannot go out of range; the month is 01
        // to 12.
        if (cardExpDateEdit.getText().length() != 5 || !cardExpDateEdit.getText().toString().substring(0, 2).matches("0[1-9]|1[0-2]")) {
            Utils.showErrorToast(context, context.getString(taksi.mypossdk.R.string.error_invalid_card_expiration_date));
            return false;
        }
        if (cardCvvCodeEdit.getText().length() != 3) {
            Utils.showErrorToast(context, context.getString(taksi.mypossdk.R.string.error_invalid_card_cvc));
            return false;
        }
        if (cardHolderNameEdit.getText().length() == 0) {
            Utils.showErrorToast(context, context.getString(taksi.mypossdk.R.string.error_invalid_card_holder_name));
            return false;
        }
        // Both checks use the trimmed text, and blank input is rejected before isEmailValid is
        // called.
        if (emailEdit.getText().toString().trim().isEmpty() ||
                !Utils.isEmailValid(emailEdit.getText().toString().trim())) {
            Utils.showErrorToast(context, context.getString(taksi.mypossdk.R.string.error_invalid_email));
            return false;
        }
        return true;

    }

    /**
     * Optional extras default to an empty string when absent, while avv, eci and xid are read as
     * they are. Any result other than RESULT_OK reports error 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SECURE_3D) {
            if (resultCode == Activity.RESULT_OK) {
                String avv = data.getStringExtra("avv");
                String eci = data.getStringExtra("eci");
                String xid = data.getStringExtra("xid");
                String programProtocol = data.hasExtra("program_protocol") ?
                        data.getStringExtra("program_protocol") : "";
                String dsTransactionId = data.hasExtra("ds_transaction_id") ?
                        data.getStringExtra("ds_transaction_id") : "";
                storeCard(avv, eci, xid, programProtocol, dsTransactionId);
            } else {
                paymentCardAdd.onError(1);
            }
        }
    }

    private void storeCard(String avv, String eci, String xid, String programProtocol, String dsTransactionId) {
        // customName stays empty if building it throws, for example when the PAN is under four
        // characters; the store request is sent either way.
        String customName = "";
        try {
            String pan = cardCodeEdit.getText().toString();
            // The PAN keeps its dashes here, but the last four characters of a grouped number are
            // still digits, giving names like "<type name> *4444".
            customName = Utils.getCardTypeName(cardType) + " *" + pan.substring(pan.length() - 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IPCStoreCard storeCard = new IPCStoreCard();
        storeCard.setCardType(cardType);
        storeCard.setPan(cardCodeEdit.getText().toString().replaceAll("-", ""));
        storeCard.setCardHolderName(cardHolderNameEdit.getText().toString());
        storeCard.setCustomName(customName);
        // expiry field is MM/YY, the request wants YYMM
        storeCard.setExpDate(cardExpDateEdit.getText().toString().substring(3, 5) +
                cardExpDateEdit.getText().toString().substring(0, 2));
        storeCard.setCVC(cardCvvCodeEdit.getText().toString());
        storeCard.setECI(eci);
        storeCard.setAVV(avv);
        storeCard.setXID(xid);
        storeCard.setProgramProtocol(programProtocol);
        storeCard.setDsTransactionId(dsTransactionId);
        storeCard.setAmount(Utils.formatAmount(verificationAmount));
        storeCard.setCurrency(MyPos.getInstance().getCurrency());
        storeCard.setAutoReverse(true);
        storeCard.setOnCommandCompleteListener(new StoreCardListener());
        storeCard.sendRequest();
    }

    /**
     * Carries the values captured in getBins so the asynchronous BIN response can fill the card
     * holder and build the next step.
     */
    private class TdsBinListener implements IPCTdsBin.OnCommandCompleteListener {

        private String title, digits, month, year,email;

        public TdsBinListener(String title,String digits,String month,String year,String email) {
            this.title = title;
            this.digits = digits;
            this.month = month;
            this.year = year;
            this.email = email;
        }

        @Override
        public void onCommandComplete(String mid,String bin,String billingDescriptor,String walletId,
                                      String cardType, boolean is3DSEnabled) {
            // Set first because both branches lead to storeCard, the 3-D Secure one later via
            // onActivityResult.
            PaymentSdkHelper.this.cardType = cardType;
            card.setTitle(title);
            // For digits 1111222233334444, the type is "1" and the last digits are "4444";
            // parseInt turns month "07" into 7.
            card.setType(digits.substring(0,1));
            card.setLastDigits(digits.substring(digits.length()-4));
            card.setExpireMonth(Integer.parseInt(month));
            card.setExpireYear(Integer.parseInt(year));
            if (is3DSEnabled) {
                Intent intent = new Intent(context, Secure3DActivity.class);
                intent.putExtra("card_pan", digits);
                // The month is followed by the year, so 07/27 is sent as "0727".
                intent.putExtra("exp_date", month + year);
                intent.putExtra("email",email);
                intent.putExtra("amount", verificationAmount);
                intent.putExtra("currency", MyPos.getInstance().getCurrency());
                intent.putExtra("bin", bin);
                intent.putExtra("mid",mid);
                intent.putExtra("billing_descriptor",billingDescriptor);
                intent.putExtra("wallet_id",walletId);

                // Launching is left to the callback; the result must be passed back through
                // onActivityResult with this request code.
                paymentCardAdd.onStartActivityForResult(intent, REQUEST_CODE_SECURE_3D);
            } else {
                // Without 3-D Secure the card is stored at once with empty authentication fields;
                // card type "1" or "2" gets ECI "00", and any other gets "07".
                String eci = cardType.equalsIgnoreCase("2") || cardType.equalsIgnoreCase("1") ? "00" : "07";
                storeCard("", eci, "", "", "");
            }
        }

        @Override
        public void onError(int error) {
            paymentCardAdd.onError(error);
        }
    }

    /**
     * Final step: the token from the store response completes the shared card holder, which is
     * then passed to onConfirmed.
     */
    private class StoreCardListener implements IPCStoreCard.OnCommandCompleteListener {
        @Override
        public void onCommandComplete(String token, String description) {
            card.setToken(token);
            paymentCardAdd.onConfirmed(card);
        }

        @Override
        public void onError(int error) {
            paymentCardAdd.onError(error);
        }
    }

    /**
     * Resets the four card fields; the email field keeps its text.
     */
    public void clearText() {
        cardCodeEdit.setText("");
        cardExpDateEdit.setText("");
        cardCvvCodeEdit.setText("");
        cardHolderNameEdit.setText("");
    }
}
