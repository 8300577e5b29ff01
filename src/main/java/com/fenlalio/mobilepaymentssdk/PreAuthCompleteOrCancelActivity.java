/*
 * Runs a pre-authorization cancellation or completion for an order given in the launching Intent,
 * with no input form. onCreate reads the extras, then either sends the matching request or
 * finishes at once with status -6. It does the latter when the order id is missing or empty, the
 * SDK singleton is not initialised, or a completion has a zero amount. Both request listeners end
 * in finishWithResult, which always returns RESULT_OK and reports the outcome in the status extra.
 */
package com.fenlalio.mobilepaymentssdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PreAuthCompleteOrCancelActivity extends AppCompatActivity implements View.OnClickListener {

    private String mOrderId;
    private float mAmount;
    private boolean mIsCancellation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        init();
        // A cancellation needs only an order id, while a completion also needs a nonzero amount;
        // amount 0 with the flag false finishes with -6.
        if (mOrderId != null && !mOrderId.isEmpty()
                && MyPos.getInstance().isInitialized() && (mIsCancellation || mAmount != 0)) {
            if (mIsCancellation) {
                cancelPreAuthorization();
            } else {
                completePreAuthorization();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra(MyPos.INTENT_EXTRA_STATUS, -6);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void init() {
        mOrderId = getIntent().getStringExtra(MyPos.INTENT_EXTRA_ORDER_ID);
        // Missing extras default to amount 0 and flag false, so an Intent without the flag is
        // treated as a completion.
        mAmount = getIntent().getFloatExtra(MyPos.INTENT_EXTRA_AMOUNT, 0);
        mIsCancellation = getIntent().getBooleanExtra(MyPos.INTENT_EXTRA_IS_PRE_AUTH_CANCELLATION, false);
        findViewById(R.id.back_button).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_title_text_view)).setText(
                getString(mIsCancellation ? R.string.preauthorization_cancellation : R.string.preauthorization_completion));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            super.onBackPressed();
        }
    }

    private void cancelPreAuthorization() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        IPCPreAuthCancellation ipcPreAuthCancellation = new IPCPreAuthCancellation();
        ipcPreAuthCancellation.setOrderId(mOrderId);
        ipcPreAuthCancellation.setOnCommandCompleteListener(new IPCPreAuthCancellation.OnCommandCompleteListener() {
            @Override
            public void onCommandCompleted() {
                finishWithResult(0, "");
            }

            @Override
            public void onError(int error) {
                finishWithResult(error, "");
            }
        });
        ipcPreAuthCancellation.sendRequest();
    }

    private void completePreAuthorization() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        IPCPreAuthCompletion ipcPreAuthCompletion = new IPCPreAuthCompletion();
        ipcPreAuthCompletion.setOrderId(mOrderId);
        // The requested amount is formatted by Utils.formatAmount and sent with the singleton's
        // currency.
        ipcPreAuthCompletion.setAmount(Utils.formatAmount(mAmount));
        ipcPreAuthCompletion.setCurrency(MyPos.getInstance().getCurrency());
        ipcPreAuthCompletion.setOnCommandCompleteListener(new IPCPreAuthCompletion.OnCommandCompleteListener() {
            @Override
            public void onCommandCompleted(String finalAmount) {
                finishWithResult(0, finalAmount);
            }

            @Override
            public void onError(int error) {
                finishWithResult(error, "");
            }
        });
        ipcPreAuthCompletion.sendRequest();
    }

    /**
     * The order id is added only on status 0. Amount and currency are added only when the response
     * gave a non-empty final amount; if it fails to parse as a float, the currency is still added
     * but the amount is not. A cancellation passes an empty amount, so its success carries only
     * order id and status.
     */
    private void finishWithResult(int status, String finalAmount) {
        hideProgress();
        Intent intent = new Intent();
        if (status == 0) {
            intent.putExtra(MyPos.INTENT_EXTRA_ORDER_ID, mOrderId);
            if (!finalAmount.isEmpty()) {
                try {
                    intent.putExtra(MyPos.INTENT_EXTRA_AMOUNT, Float.valueOf(finalAmount));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra(MyPos.INTENT_EXTRA_CURRENCY, MyPos.getInstance().getCurrency());
            }
        }
        intent.putExtra(MyPos.INTENT_EXTRA_STATUS, status);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void hideProgress() {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so this works from
        // whichever thread calls the listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }
}
