/*
 * Animates a view's height between zero and a target height, growing it when sliding in and
 * shrinking it when sliding out, and makes the view visible as the animation starts.
 */
package org.syvotor.android.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SlideUpDownAnimation extends Animation {
	private View view;
	private boolean slideIn;
	private int targetHeight;
	
	public SlideUpDownAnimation(View view, boolean slideIn, int targetHeight) {
		this.view = view;
        this.targetHeight = targetHeight;
        this.slideIn = slideIn;
    }
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		int newHeight;
		// With targetHeight 200 at interpolatedTime 0.25, sliding in gives 50 and sliding out
		// gives 150.
		if (slideIn) { 
			newHeight = (int)(targetHeight * interpolatedTime); 
		} else {
			newHeight = (int)(targetHeight * (1 - interpolatedTime));
		}
		view.getLayoutParams().height = newHeight;
		view.requestLayout();
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		view.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
