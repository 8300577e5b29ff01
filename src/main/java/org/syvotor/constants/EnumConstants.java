/*
 * Holds the app's enum constants: screens mapped to fragment classes, dialog modes, order
 * attribute bit flags, trip types with their label resources, list and history modes used in
 * request paths, and notification channel ids. None of them holds state; each constructor only
 * stores its value.
 */
package org.syvotor.constants;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.prilevel.androidtools.interfaces.FragmentEnum;

import org.syvotor.R;
import org.syvotor.android.fragment.OrderCompleteFragment;
import org.syvotor.android.fragment.OrderHistoryFragment;
import org.syvotor.android.fragment.OrderMapFragment;
import org.syvotor.android.fragment.OrderPriorFragment;
import org.syvotor.android.fragment.OrderStatusFragment;
import org.syvotor.android.fragment.OrdersHistoryFragment;
import org.syvotor.android.fragment.details.AboutFragment;
import org.syvotor.android.fragment.details.UserInfoFragment;
import org.syvotor.android.fragment.login.LoginPasswordFragment;
import org.syvotor.android.fragment.login.LoginUsernameFragment;
import org.syvotor.android.fragment.payments.PaymentCardAddFragment;
import org.syvotor.android.fragment.payments.PaymentsFragment;

public class EnumConstants {

    /**
     * Each screen with the fragment class whose get() returns it; the library FragmentController
     * instantiates that class.
     */
    public enum FRAGMENT implements FragmentEnum {
        ABOUT(AboutFragment.class),
        LOGIN_PASSWORD(LoginPasswordFragment.class),
        LOGIN_USERNAME(LoginUsernameFragment.class),
        ORDERS_HISTORY(OrdersHistoryFragment.class),
        ORDER_COMPLETE(OrderCompleteFragment.class),
        ORDER_HISTORY(OrderHistoryFragment.class),
        ORDER_MAP(OrderMapFragment.class),
        ORDER_PRIOR(OrderPriorFragment.class),
        ORDER_STATUS(OrderStatusFragment.class),
        PAYMENTS(PaymentsFragment.class),
        PAYMENT_CARD_ADD(PaymentCardAddFragment.class),
        USERINFO(UserInfoFragment.class);

        /**
         * Returned through FragmentEnum, so a screen can be requested by its enum value;
         * ScreensTest opens InfoActivity with PAYMENTS and finds a PaymentsFragment shown.
         */
        private final Class<? extends Fragment> fragmentClass;

        FRAGMENT(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        @Override
        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }

    /**
     * The dialog.* class of each mode is chosen by DialogFragmentController.
     */
    public enum DIALOG_MODE {
        UNKNOWN,
        ADD_COUPON,
        CUSTOM_ALERT,
        DATE_TIME_PICKER,
        POLICY,
        RATE_US_DIALOG,
        SEARCHING_TAXI,
        SELECT_CANCEL_REASON,
        SELECT_LANGUAGE,
        SIMPLE_CONFIRM,
        SIMPLE_SELECT,
        SIMPLE_WARNING
    }

    /**
     * Order attribute bits, combined in the order's attributes.
     */
    public enum ATTRIBUTE {
        /**
         * The values are powers of two so that several can be OR-ed into one int. For example,
         * PRIOR_ORDER with CARD gives 2 | 4 = 6, and (6 & CARD.getValue()) != 0 tests for CARD.
         */
        CLIENT_COMPANY(1),
        PRIOR_ORDER(2),
        CARD(4),
        CREDITS(8);

        private final int value;

        ATTRIBUTE(int value) {
            this.value = value;
        }

        /**
         * Use this value rather than ordinal(): CLIENT_COMPANY has ordinal 0 but bit 1, so
         * ordinals would break the masks.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * The order of the values is the order of the trip type list, which picks by index.
     */
    public enum TRIP_TYPE {
        PRIVATE(R.string.label_private_trip),
        BUSINESS(R.string.label_business_trip);

        @StringRes
        private final int titleResId;

        TRIP_TYPE(@StringRes int titleResId) {
            this.titleResId = titleResId;
        }

        @StringRes
        public int getTitleResId() {
            return titleResId;
        }
    }

    /**
     * The lower-case name is a URL path segment.
     */
    public enum LIST_MODE {
        /**
         * ACTIVE becomes the segment "active".
         */
        ACTIVE
    }

    /**
     * The lower-case name is a URL path segment.
     */
    public enum HISTORY_MODE {
        /**
         * BOTH becomes the segment "both".
         */
        BOTH
    }

    public enum NOTIFICATION_CHANNEL {
        /**
         * Each channel carries its own int id, read through getId(); MAIN has 1.
         */
        MAIN(1);

        private final int id;

        NOTIFICATION_CHANNEL(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
