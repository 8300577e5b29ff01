/*
 * Stacks a main icon image and an optional logo image in a relative layout inflated into this
 * view. Both drawables come from the iconSrc and logoSrc attributes or from later setter calls,
 * and the logo is hidden whenever no resource is given.
 */
package org.syvotor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.syvotor.R;

public class CarTypeIcon extends RelativeLayout {

    public CarTypeIcon(Context context) {
        super(context);
        inflate(context);
    }

    public CarTypeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
        readAttrs(context, attrs);
    }

    public CarTypeIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
        readAttrs(context, attrs);
    }

    public CarTypeIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
        readAttrs(context, attrs);
    }

    public void setIcon(final int resId) {
        final ImageView imgIcon = findViewById(R.id.imageIcon);
        imgIcon.setImageResource(resId);
    }

    public void setLogo(final int resId) {
        final ImageView imgLogo = findViewById(R.id.imageLogo);
        imgLogo.setImageResource(resId);
        // A resource id of 0, which readAttrs passes when logoSrc is absent, collapses the logo
        // with GONE so it takes no space.
        imgLogo.setVisibility(resId > 0 ? VISIBLE : GONE);
    }

    private void readAttrs(final Context context, final AttributeSet attrs) {
        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomView, 0, 0);

        // Both attributes default to 0 when unset. The layout must already be inflated because the
        // setters look up child views.
        try {
            // Icon
            setIcon(a.getResourceId(R.styleable.CustomView_iconSrc, 0));
            // Logo
            setLogo(a.getResourceId(R.styleable.CustomView_logoSrc, 0));
        } finally {
            a.recycle();
        }
    }

    private void inflate(final Context context) {
        inflate(context, R.layout.view_car_type_icon, this);
    }
}
