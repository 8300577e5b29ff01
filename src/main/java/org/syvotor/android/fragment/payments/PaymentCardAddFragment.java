/*
 * Runs the add-card screen by handing the card number, expiry date, CVV, holder name and email
 * fields and the submit button to PaymentSdkHelper, which drives the card entry and reports back
 * through CustomOnPaymentCardAdd. onStarted locks the button and shows progress. onConfirmed sends
 * the confirmed card holder to the server with CardCreateRequest, and onError shows a server
 * error. Activity results are passed back to the same helper, so fillData must have built it
 * before any result arrives. Once the card is stored, card payment is switched on in preferences
 * and the screen goes back.
 */
package org.syvotor.android.fragment.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.prilevel.androidtools.network.HttpHelper;
import com.fenlalio.mobilepaymentssdk.PaymentSdkHelper;
import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;
import com.fenlalio.mobilepaymentssdk.interfaces.OnPaymentCardAdd;

import org.syvotor.ErrorCodes;
import org.syvotor.ErrorMessages;
import org.syvotor.R;
import org.syvotor.android.fragment.MainFragment;
import org.syvotor.android.watchers.CardDateWatcher;
import org.syvotor.android.watchers.CardNumberWatcher;
import org.syvotor.constants.EnumConstants;
import org.syvotor.constants.PaymentsConstantsRelease;
import org.syvotor.http.answer.socketproxy.CardCreateAnswer;
import org.syvotor.http.request.card.CardCreateRequest;

public class PaymentCardAddFragment extends MainFragment {
    private PaymentSdkHelper paymentSdkHelper;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.PAYMENT_CARD_ADD;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_payment_card_add, container, false);
        setTitle(R.string.title_add_payment_card);
        // main is assigned above before this call, because fillData finds the submit button and
        // the watched fields through main, while the SDK gets its fields through the viewCard
        // subview.
        fillData(main.findViewById(R.id.viewCard));
        return main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // paymentSdkHelper is created only in fillData during onCreateView. This lets the SDK
        // finish the flows it started through onStartActivityForResult below.
        paymentSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void fillData(View v) {
        stopProgress();
        Button btnSubmit = main.findViewById(R.id.btnSubmit);
        ((EditText) main.findViewById(R.id.editCardNumber)).addTextChangedListener(new CardNumberWatcher());
        ((EditText) main.findViewById(R.id.editCardDate)).addTextChangedListener(new CardDateWatcher());
        // Each new view gets a new helper and a new callback bound to this view's submit button,
        // so the old button is no longer touched.
        paymentSdkHelper = new PaymentSdkHelper(
                getControllerActivity(),
                v.findViewById(R.id.editCardNumber),
                v.findViewById(R.id.editCardDate),
                v.findViewById(R.id.editCardCVV),
                v.findViewById(R.id.editCardHolderName),
                v.findViewById(R.id.editEmail),
                btnSubmit,
                new PaymentCardAddFragment.CustomOnPaymentCardAdd(requireContext(), btnSubmit),
                new PaymentsConstantsRelease()
        );
    }

    /**
     * An inner, non-static class, so its callbacks can reach the fragment's progress, preferences,
     * controller and lifecycle methods.
     */
    private class CustomOnPaymentCardAdd implements OnPaymentCardAdd {
        private Context context;
        private Button button;

        public CustomOnPaymentCardAdd(Context context, Button button) {
            this.context = context;
            this.button = button;
        }

        @Override
        public void onStarted() {
            button.setEnabled(false);
            startProgress();
        }

        @Override
        public void onConfirmed(PaymentCardHolder paymentCardHolder) {
            // The success callback records that a card exists and leaves the screen, while the
            // failure callback keeps the user here with the form usable again.
            HttpHelper.getInstance().call(context,
                    new CardCreateRequest(context, paymentCardHolder),
                    new CardCreateAnswer(context, result -> {
                        stopProgress();
                        getPreferences().setPayCard(true);
                        fragmentController.backFragment(getControllerActivity(), false);
                    }, null, () -> {
                        // The server did not store the card: the form can be sent again.
                        stopProgress();
                        button.setEnabled(true);
                    })
            );
        }

        @Override
        public void onStartActivityForResult(Intent intent, int requestCode) {
            // The fragment's own startActivityForResult is used, so the result comes back to
            // onActivityResult above and from there to the SDK helper.
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onError(int code) {
            // Whatever code the SDK passes, the message shown is the generic server error.
            stopProgress();
            ErrorMessages.showErrorMessage(requireContext(), ErrorCodes.SERVER);
            // Re-enabling the button is posted to the main thread and is skipped if the screen is
            // no longer active by the time it runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (isActive()) {
                    button.setEnabled(true);
                }
            });
        }
    }
}
