/*
 * Fills a container with rows, each made of an icon, a title and a value, one inflated
 * details_item per row. Each public fill method first clears the container, so it replaces the
 * previous rows. fillUserData builds its rows from the user info and the client's phone.
 * fillCompanyData builds them from string resources and makes the phone, email and website into
 * links. The private overloads differ only in taking the value as text or as a string resource id,
 * and in whether autolinking is applied, which is off by default.
 */
package org.syvotor.android.helper;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.util.LinkifyCompat;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.util.Locale;

import org.syvotor.R;
import org.syvotor.android.StaticVariables;
import org.syvotor.android.holder.UserInfoHolder;

public class DetailsHelper {
    private Context context;
    private ViewGroup view;

    public DetailsHelper(Context context, ViewGroup view) {
        this.context = context;
        this.view = view;
    }

    /**
     * userinfo is dereferenced for every row except the phone, so it must not be null.
     */
    public void fillUserData(UserInfoHolder userinfo) {
        view.removeAllViews();

        fillData(R.drawable.ic_phone, R.string.text_phone_number, StaticVariables.getClient().getPhone());
        fillData(R.drawable.ic_calendar, R.string.text_registration_date,
                new DateTimeHolder(userinfo.getRegistrationTime()).getDateTimeString());
        fillData(R.drawable.ic_eye, R.string.text_last_login,
                new DateTimeHolder(userinfo.getLastLoginTime()).getDateTimeString());
        // Credits always use two decimals and a dot, whatever the device locale. For example, 12.5
        // becomes "12.50".
        fillData(R.drawable.ic_wallet, R.string.text_accumulated_credits,
                String.format(Locale.ENGLISH, "%.2f", userinfo.getCredits()));
        fillData(R.drawable.ic_car, R.string.text_orders_count, String.valueOf(userinfo.getOrdersCount()));
    }

    public void fillCompanyData() {
        view.removeAllViews();

        fillData(R.drawable.ic_phone, R.string.text_phone_number, R.string.about_phone, true);
        fillData(R.drawable.ic_eye, R.string.address, R.string.about_address);
        fillData(R.drawable.ic_email, R.string.email, R.string.about_email, true);
        fillData(R.drawable.ic_web, R.string.text_website, R.string.about_website, true);
    }

    /**
     * The local view is the new row, and this.view is the container it is appended to.
     */
    private void fillData(int iconId, int titleId, String value, boolean autoLink) {
        View view = getView(iconId, titleId);

        TextView textValue = view.findViewById(R.id.textValue);
        textValue.setText(value);
        if (autoLink) {
            // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in
            // the value into links.
            LinkifyCompat.addLinks(textValue, Linkify.ALL);
        }
        this.view.addView(view);
    }

    private void fillData(int iconId, int titleId, String value) {
        fillData(iconId, titleId, value, false);
    }

    private void fillData(int iconId, int titleId, int valueId, boolean autoLink) {
        View view = getView(iconId, titleId);

        TextView textValue = view.findViewById(R.id.textValue);
        textValue.setText(valueId);
        if (autoLink) {
            LinkifyCompat.addLinks(textValue, Linkify.ALL);
        }
        this.view.addView(view);
    }

    private void fillData(int iconId, int titleId, int valueId) {
        fillData(iconId, titleId, valueId, false);
    }

    private View getView(int iconId, int titleId) {
        // Inflating with a null parent means the item root's layout_ attributes are not applied
        // when the row is added.
        View view = LayoutInflater.from(context).inflate(R.layout.details_item, null);

        ((ImageView) view.findViewById(R.id.imageIcon)).setImageResource(iconId);
        ((TextView) view.findViewById(R.id.textTitle)).setText(titleId);
        return view;
    }
}
