/*
 * Shows the payment-method screen: card, cash and credits choices, the saved card or an add-card
 * button, and the list of active coupons. The coupon adapter is built and loaded only once per
 * fragment instance, so a recreated view reuses the same list without a new request. User info is
 * fetched again on each onStart, and fillData redraws the controls from it. Checkbox changes go
 * straight into preferences. Deleting a card or a coupon asks for confirmation, then sends a
 * server request. Its answer touches the screen only while the fragment is still active.
 */
package org.syvotor.android.fragment.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.ui.RecyclerView;
import com.fenlalio.mobilepaymentssdk.holder.PaymentCardHolder;

import java.util.ArrayList;
import java.util.List;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.adapter.ListCouponsAdapter;
import org.syvotor.android.controller.PrivatePreferencesController;
import org.syvotor.android.fragment.MainFragment;
import org.syvotor.android.helper.RecyclerViewBuilder;
import org.syvotor.android.holder.CouponHolder;
import org.syvotor.android.holder.UserInfoHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.UserinfoAnswer;
import org.syvotor.http.answer.socketproxy.CouponRemoveAnswer;
import org.syvotor.http.answer.socketproxy.CouponsGetAnswer;
import org.syvotor.http.answer.socketproxy.PaymentRemoveCardAnswer;
import org.syvotor.http.request.UserinfoRequest;
import org.syvotor.http.request.card.CardRemoveRequest;
import org.syvotor.http.request.coupons.CouponsGetRequest;
import org.syvotor.http.request.coupons.CouponsRemoveRequest;

public class PaymentsFragment extends MainFragment {
    private ListCouponsAdapter adapter;

    @Override
    public EnumConstants.FRAGMENT get() {
        return EnumConstants.FRAGMENT.PAYMENTS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_payments, container, false);
        setTitle(R.string.title_payment_methods);
        // Opening this screen clears the show-payments preference.
        getPreferences().setShowPayments(false);

        // The adapter outlives the view, so CouponsGetRequest is sent only the first time a view
        // is created. Later views attach the same adapter with its current list.
        if (adapter == null) {
            final Context context = requireContext();

            adapter = new ListCouponsAdapter(new ArrayList<>(), couponHolder -> Functions.getInstance()
                    .confirmDelete(context, getChildFragmentManager(), (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // requireContext is taken when the button is pressed, not captured
                            // when the adapter was built.
                            deleteCoupon(requireContext(), couponHolder);
                        }
                    }));

            HttpHelper.getInstance().call(context, new CouponsGetRequest(context, EnumConstants.LIST_MODE.ACTIVE),
                    new CouponsGetAnswer(context, couponsGetAnswer -> showCoupons(couponsGetAnswer.getData().getCoupons()), this::stopProgress),
                    getResources().getInteger(R.integer.animation_default));
        }

        new RecyclerViewBuilder().build(requireContext(), main.findViewById(R.id.listView), null, R.drawable.divider_default, adapter);

        // This first fill uses the cached user info, which may be null. The request in onStart
        // refreshes it. The checkbox listeners are attached after this call, so its setChecked
        // calls do not write back to preferences.
        fillData(getClient().getUserInfo(), getPreferences());

        ((CompoundButton) main.findViewById(R.id.cbPayCard)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> getPreferences().setPayCard(isChecked));
        ((CompoundButton) main.findViewById(R.id.cbPayCredits)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> getPreferences().setPayCredits(isChecked));
        return main;
    }

    @Override
    public void onStart() {
        super.onStart();

        // startProgress here is paired with the this::stopProgress callback passed to
        // UserinfoAnswer.
        startProgress();
        Context context = requireContext();
        HttpHelper.getInstance().call(context, new UserinfoRequest(context),
                new UserinfoAnswer(context, userInfo -> {
                    // A late answer, after the screen closed, is passed over.
                    if (isActive()) {
                        fillData(userInfo, getPreferences());
                    }
                }, this::stopProgress),
                getResources().getInteger(R.integer.animation_default));
    }

    private void fillData(UserInfoHolder userinfo, PrivatePreferencesController preferences) {
        // The answers to asynchronous requests call fillData, so it checks first that the view
        // still belongs to an active fragment.
        if (!isActive()) {
            return;
        }
        // Right after a login nothing is cached yet: the refresh in onStart fills the controls.
        if (userinfo == null) {
            return;
        }

        // Card payment stays on only if it was chosen and the user still has a card. For example,
        // if the stored flag is true but isCard is false, the flag becomes false, the card radio
        // is unchecked and disabled, and cash is checked.
        preferences.setPayCard(preferences.isPayCard() && userinfo.isCard());

        ((CheckBox) main.findViewById(R.id.cbPayCredits)).setChecked(getPreferences().isPayCredits());
        RadioButton cbPayCard = main.findViewById(R.id.cbPayCard);
        cbPayCard.setChecked(getPreferences().isPayCard());
        cbPayCard.setEnabled(userinfo.isCard());
        ((RadioButton) main.findViewById(R.id.cbPayCash)).setChecked(!cbPayCard.isChecked());

        // With a card, the card details are shown and the add button is hidden. Without one, the
        // add button is shown and opens PAYMENT_CARD_ADD through the fragment controller.
        if (userinfo.isCard()) {
            View view = main.findViewById(R.id.viewCard);
            view.setVisibility(View.VISIBLE);
            main.findViewById(R.id.btnAddCard).setVisibility(View.GONE);
            setCardView(view, userinfo.getCard());
        } else {
            View btnAddCard = main.findViewById(R.id.btnAddCard);
            btnAddCard.setVisibility(View.VISIBLE);
            btnAddCard.setOnClickListener(v -> fragmentController.changeFragment(getControllerActivity(),
                    fragmentController.getFragment(getControllerActivity(), EnumConstants.FRAGMENT.PAYMENT_CARD_ADD, true, false),
                    EnumConstants.FRAGMENT.PAYMENT_CARD_ADD, true));
            main.findViewById(R.id.viewCard).setVisibility(View.GONE);
        }
    }

    private void showCoupons(List<CouponHolder> coupons) {
        if (!isActive()) {
            return;
        }

        View view = main.findViewById(R.id.listView);
        // A null or empty coupon list hides the list view, and the adapter keeps whatever it held
        // before.
        if (coupons == null || coupons.isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        fillCoupons(coupons);
    }

    private void fillCoupons(List<CouponHolder> coupons) {
        ((RecyclerView) main.findViewById(R.id.listView)).scheduleLayoutAnimation();
        // The adapter's list is replaced in place, so the adapter keeps its own list object.
        adapter.getList().clear();
        adapter.getList().addAll(coupons);
        adapter.notifyDataSetChanged();
    }

    private void setCardView(final View v, PaymentCardHolder card) {
        // Only the types "5", "3" and "4" set an icon. Any other value leaves imageCardType as it
        // was. For example, "4" shows ic_visa.
        switch (card.getType()) {
            case "5":
                ((ImageView) v.findViewById(R.id.imageCardType)).setImageResource(R.drawable.ic_mastercard);
                break;
            case "3":
                ((ImageView) v.findViewById(R.id.imageCardType)).setImageResource(R.drawable.ic_american_express);
                break;
            case "4":
                ((ImageView) v.findViewById(R.id.imageCardType)).setImageResource(R.drawable.ic_visa);
                break;
        }
        ((TextView) v.findViewById(R.id.textCardNumber)).setText(getString(R.string.template_payment_card_number, card.getLastDigits()));
        ((TextView) v.findViewById(R.id.textExpirationDate))
                .setText(getString(R.string.template_payment_card_expiration_date, card.getExpireMonth(), card.getExpireYear()));
        // Deletion needs the positive button of the confirmation dialog. Any other button does
        // nothing.
        v.findViewById(R.id.btnDelete).setOnClickListener(v1 -> Functions.getInstance()
                .confirmDelete(v.getContext(), getChildFragmentManager(), (dialog, which) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deletePaymentCard(requireContext());
                    }
                }));
    }

    private void deletePaymentCard(Context context) {
        startProgress();
        // The card id is read from the client's cached user info at the moment of deletion. When
        // the answer arrives, fillData redraws from that cached info again.
        HttpHelper.getInstance().call(context, new CardRemoveRequest(context, getClient().getUserInfo().getCard().getId()),
                new PaymentRemoveCardAnswer(context, cardRemoveAnswer -> {
                    if (isActive()) {
                        fillData(getClient().getUserInfo(), getPreferences());
                    }
                }, this::stopProgress));
    }

    private void deleteCoupon(Context context, CouponHolder couponHolder) {
        startProgress();
        HttpHelper.getInstance().call(context, new CouponsRemoveRequest(context, couponHolder.getId()),
                new CouponRemoveAnswer(context, couponRemoveAnswer -> {
                    if (isActive()) {
                        ((RecyclerView) main.findViewById(R.id.listView)).scheduleLayoutAnimation();
                        // The coupon is removed by the object captured when the delete was
                        // confirmed, so list.remove matches it by equals.
                        adapter.getList().remove(couponHolder);
                        adapter.notifyDataSetChanged();
                    }
                }, this::stopProgress));
    }

}
