/*
 * Presents one selectable option as a padded, clickable row with a ripple background, an icon, a
 * name and a description, all inflated from a layout into this view. Attributes fill them at
 * construction and public setters change them later. Disabling the view also dims it.
 */
package org.syvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.syvotor.R;

public class OrderDetailsView extends ConstraintLayout {

    public OrderDetailsView(Context context) {
        super(context);
        inflate(context);
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        readAttrs(context, attrs);
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        readAttrs(context, attrs);
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        readAttrs(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled view is drawn at 40 percent opacity; re-enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.4f);
    }

    public void setName(final String value) {
        setText(R.id.textName, value);
    }

    /**
     * The two overloads take either a string resource id or a literal string, and each routes
     * through the setText helper that calls the matching TextView overload.
     */
    public void setDescription(final int resId) {
        setText(R.id.textDescription, resId);
    }

    public void setDescription(final String value) {
        setText(R.id.textDescription, value);
    }

    public void setIcon(final int resId) {
        final ImageView imgIcon = findViewById(R.id.imageIcon);
        imgIcon.setImageResource(resId);
    }

    private void setText(int viewId, String value) {
        final TextView text = findViewById(viewId);
        text.setText(value);
    }

    private void setText(int viewId, int resId) {
        final TextView text = findViewById(viewId);
        text.setText(resId);
    }

    private void readAttrs(final Context context, final AttributeSet attrs) {
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);

        // Absent name or description attributes yield null strings, and enabled defaults to true,
        // so the view starts at full opacity.
        try {
            // Icon
            setIcon(a.getResourceId(R.styleable.CustomView_iconSrc, 0));
            // Name
            setName(a.getString(R.styleable.CustomView_name));
            // Description
            setDescription(a.getString(R.styleable.CustomView_description));
            // Enabled
            setEnabled(a.getBoolean(R.styleable.CustomView_android_enabled, true));
        } finally {
            a.recycle();
        }
    }

    private void inflate(final Context context) {
        // The padding_16 dimension is read before inflation and applied on all four sides in
        // layout-direction-aware order. The view is made clickable so it shows the ripple and
        // consumes taps even without a click listener.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.padding_16);
        inflate(context, R.layout.view_order_details, this);
        setPaddingRelative(padding, padding, padding, padding);
        setClickable(true);
        setBackgroundResource(R.drawable.ripple);
    }
}
