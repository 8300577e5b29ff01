/*
 * Puts a divider below every item except the last of a vertical list. getItemOffsets reserves room
 * under each such item, and onDraw paints the drawable into that room for each child on screen.
 * isBeforeLast makes the choice in both places, so the space and the drawing always match.
 */
package com.prilevel.androidtools.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the drawable, at its intrinsic height and the list's width less its padding, between the
 * items of a vertical list (not after the last one).
 */
public class DividerItemVerticalDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemVerticalDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isBeforeLast(view, parent, state)) {
            // Bottom offset only, equal to the drawable's intrinsic height; onDraw draws into
            // exactly this strip.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isBeforeLast(child, parent, state)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding translationY lets the divider move with the item while an item animation
                // shifts it.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
        }
    }

    private boolean isBeforeLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Uses the state's item count, so with 5 items, positions 0 to 3 get a divider and
        // position 4 does not. A view with NO_POSITION, such as one being removed, gets none.
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }
}
