/*
 * Wires the navigation drawer of the controller activity. setUp installs the item listener, shows
 * the user's phone in the first header view and makes that header open the user details screen;
 * the footer opens the partners web page through an ACTION_VIEW intent. Each handled menu item
 * either starts a screen through Functions or shows a dialog, and then closes the drawer. Unknown
 * item ids return false so the item is not treated as handled. Logging out asks for confirmation,
 * ends the local session and then sends a logout request carrying the token read just before.
 */
package org.syvotor.android.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevel.androidtools.controller.PreferencesController;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.network.HttpHelper;
import com.prilevel.androidtools.oauth2.Token;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.syvotor.R;
import org.syvotor.android.Functions;
import org.syvotor.android.activity.ControllerActivity;
import org.syvotor.android.activity.menu.DetailsActivity;
import org.syvotor.android.activity.menu.InfoActivity;
import org.syvotor.android.controller.DialogFragmentController;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.order.OrderHolder;
import org.syvotor.constants.EnumConstants;
import org.syvotor.http.answer.LogoutAnswer;
import org.syvotor.http.request.LogoutRequest;

public class MenuHelper {

    private ControllerActivity activity;
    private NavigationView view;
    private DrawerLayout menuLayout;


    public MenuHelper(ControllerActivity activity, NavigationView view, DrawerLayout menuLayout) {
        this.activity = activity;
        this.view = view;
        this.menuLayout = menuLayout;
    }

    /**
     * Expects the navigation view to have a header at index 0 that contains textPhone, and a
     * layoutFooter view.
     */
    public void setUp(String userPhone){
      view.setNavigationItemSelectedListener(getListener());
      setUpHeader(view.getHeaderView(0),userPhone);
      setUpFooter(view);
    }

    private void setUpHeader(View header, String userPhone){
        TextView textPhone = header.findViewById(R.id.textPhone);
        textPhone.setText(userPhone);

        // The header opens DetailsActivity on the USERINFO fragment.
        header.setOnClickListener(v -> startActivity(DetailsActivity.class, EnumConstants.FRAGMENT.USERINFO));
    }

    private void setUpFooter(View v){
        View layoutFooter = v.findViewById(R.id.layoutFooter);
        // The system picks the app that handles the web address; the drawer is not closed here.
        layoutFooter.setOnClickListener(v1 -> activity.startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.company.example/partners/"))));
    }

    /**
     * Both overloads delegate to Functions. The Bundle form is used only for the prior order,
     * which needs extra data.
     */
    private void startActivity(Class<?> c, EnumConstants.FRAGMENT fragment, Bundle bundle){
        Functions.getInstance().startActivity(activity, c, fragment, bundle);
    }

    private void startActivity(Class<?> c, EnumConstants.FRAGMENT fragment){
        Functions.getInstance().startActivity(activity, c, fragment);
    }

    private void addCoupon(){
        DialogFragmentController.make(
                new DialogParamsHolder().setMode(EnumConstants.DIALOG_MODE.ADD_COUPON),
                activity.getSupportFragmentManager()).show();
    }

    private void call() {

        // A null city means there is no number to dial, so the user gets the inactive-city toast
        // and nothing else happens.
        CityHolder cityHolder = Functions.getInstance().getDefaultCity(activity, true);
        if (cityHolder == null) {
            ToastHelper.makeText(activity, R.string.msg_city_inactive, Toast.LENGTH_LONG).show();
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        // Devices without telephony get an error toast instead of the confirmation dialog.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            DialogFragmentController.make(new DialogParamsHolder()
                    .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                    .setTitle(activity.getString(R.string.confirm))
                    .setMessage(activity.getString(R.string.msg_want_to_call))
                    .setPositiveResId(R.string.call)
                    .setNegativeResId(R.string.close)
                    .setOnClickListener((dialog, which) -> {
                        // Only the positive button dials. ACTION_DIAL opens the dialer with the
                        // city's number filled in and does not place the call itself.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + cityHolder.getPhone()));
                            activity.startActivity(intent);
                        }
                    }), activity.getSupportFragmentManager()).show();
        } else {
            ToastHelper.makeText(activity, R.string.error_no_telephony, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The confirm click is handled by ConfirmLogoutClick, which does the actual logout.
     */
    private void logout(){
        DialogFragmentController.make(new DialogParamsHolder()
                .setMode(EnumConstants.DIALOG_MODE.SIMPLE_CONFIRM)
                .setTitle(activity.getString(R.string.logout))
                .setMessage(activity.getString(R.string.msg_want_logout))
                .setPositiveResId(R.string.logout)
                .setNegativeResId(R.string.no)
                .setOnClickListener(new ConfirmLogoutClick(activity)), activity.getSupportFragmentManager()).show();
    }

    /**
     * Every handled case closes the drawer after acting and returns true to mark the item as
     * consumed.
     */
    private NavigationView.OnNavigationItemSelectedListener getListener(){
        return item -> {
            switch (item.getItemId()) {
                case R.id.menuAbout:
                    startActivity(DetailsActivity.class, EnumConstants.FRAGMENT.ABOUT);
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuAddCoupon:
                    addCoupon();
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuCall:
                    call();
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuLogout:
                    logout();
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuOrdersHistory:
                    startActivity(InfoActivity.class, EnumConstants.FRAGMENT.ORDERS_HISTORY);
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuPayments:
                    startActivity(InfoActivity.class, EnumConstants.FRAGMENT.PAYMENTS);
                    menuLayout.closeDrawers();
                    return true;
                case R.id.menuPriorOrder:
                    // The prior order is passed as a Parcelable keyed by OrderHolder's class name,
                    // so the receiving screen must read it with that same key.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(OrderHolder.class.getName(), activity.getOrderPrior());
                    startActivity(InfoActivity.class, EnumConstants.FRAGMENT.ORDER_PRIOR, bundle);
                    menuLayout.closeDrawers();
                    return true;
            }
            return false;
        };
    }

    /**
     * A static nested class that keeps its own activity reference instead of a reference to
     * MenuHelper.
     */
    private static class ConfirmLogoutClick implements DialogInterface.OnClickListener {

        private ControllerActivity activity;

        public ConfirmLogoutClick(ControllerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PreferencesController preferencesController = new PreferencesController(activity);
                // The token is captured before Functions.logout runs and is then given to the
                // logout request.
                Token token = preferencesController.getOAuthToken();
                Functions.getInstance().logout(activity);
                HttpHelper.getInstance().call(activity,
                        new LogoutRequest(activity, token),
                        new LogoutAnswer(activity) {
                            @Override
                            public void onSuccess(JsonObject result) {
                                // Success and error both clear login data with the same flags, so
                                // the device session ends whether or not the server accepted the
                                // logout.
                                Functions.getInstance().clearLoginData(ConfirmLogoutClick.this.activity, true, true);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Functions.getInstance().clearLoginData(ConfirmLogoutClick.this.activity, true, true);
                            }
                        });
            }
        }
    }
}
