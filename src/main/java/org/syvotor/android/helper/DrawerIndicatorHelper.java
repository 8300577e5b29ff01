/*
 * Drives a home button that shows a DrawerArrowDrawable, morphing it between an arrow and the menu
 * icon. The button's selected state records which shape is current. setDrawerIndicatorEnabled
 * animates only when the requested state differs from it, passing each animated value to the
 * toggle's onDrawerSlide and redrawing the button. The drawable's colour and the animation length
 * come from resources, read once in the constructor.
 */
package org.syvotor.android.helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

import org.syvotor.R;

public class DrawerIndicatorHelper {
    private final DrawerArrowDrawable drawable;
    private final View menuFrame;
    private final ImageView btnHome;
    private int duration;

    public View getMenuFrame() {
        return menuFrame;
    }

    public ImageView getBtnHome() {
        return btnHome;
    }

    public DrawerArrowDrawable getDrawable() {
        return drawable;
    }

    public int getDuration() {
        return duration;
    }

    public DrawerIndicatorHelper(Context context, View menuFrame, ImageView btnHome) {
        // The defaults start in the arrow shape, not selected, with no click listener.
        this(context, menuFrame, btnHome, true, null);
    }

    public DrawerIndicatorHelper(Context context, View menuFrame, ImageView btnHome, boolean isPortraitOrientation,
                                 View.OnClickListener onClickListener) {
        this.menuFrame = menuFrame;
        duration = context.getResources().getInteger(R.integer.animation_default);

        drawable = getDrawerArrowDrawable(context);
        // Progress 1 draws the arrow and 0 the menu icon. The selected state of btnHome records
        // which of the two is shown: selected is the menu icon.
        drawable.setProgress(isPortraitOrientation ? 1 : 0);

        this.btnHome = btnHome;
        this.btnHome.setImageDrawable(drawable);
        this.btnHome.setSelected(!isPortraitOrientation);
        this.btnHome.setOnClickListener(onClickListener);
        this.btnHome.invalidate();
    }

    public void show() {
        btnHome.setVisibility(View.VISIBLE);
    }

    public void hide() {
        btnHome.setVisibility(View.GONE);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        btnHome.setOnClickListener(listener);
    }

    public void setDrawerIndicatorEnabled(ActionBarDrawerToggle toggle, boolean enabled) {
        // A call that matches the current state does nothing, so repeated calls do not restart the
        // animation.
        if (btnHome.isSelected() != enabled) {
            btnHome.setSelected(enabled);

            ValueAnimator anim;
            if (enabled) {
                // Enabling runs the progress from 1 to 0, from arrow to menu icon in the
                // constructor's mapping. Disabling runs it from 0 to 1. Both decelerate over
                // duration milliseconds.
                anim = ValueAnimator.ofFloat(1, 0);
            } else {
                anim = ValueAnimator.ofFloat(0, 1);
            }
            anim.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                // Each frame passes a slide offset between 0 and 1 to the toggle, against
                // menuFrame.
                toggle.onDrawerSlide(menuFrame, value);
                btnHome.invalidate();
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(duration);
            anim.start();
        }
    }

    private DrawerArrowDrawable getDrawerArrowDrawable(Context context) {
        final DrawerArrowDrawable drawable = new DrawerArrowDrawable(context);
        drawable.setColor(ContextCompat.getColor(context, R.color.ic_dark));
        return drawable;
    }
}
