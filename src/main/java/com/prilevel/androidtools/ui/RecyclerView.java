/*
 * Adds an empty view to the RecyclerView. A private adapter-data observer moves from adapter to
 * adapter in setAdapter and calls updateEmptyView on each change of the item count.
 * updateEmptyView shows the empty view while the adapter is missing or has no items, and hides it
 * otherwise. The animation plays only when the view turns visible, not on every change made while
 * the list stays empty.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * RecyclerView with an empty view: the empty view is shown (with the empty view animation) while
 * the adapter has no items and hidden otherwise, following the adapter's data changes.
 */
public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    private View emptyView;
    @AnimRes
    private int emptyViewAnimId;

    /**
     * Only these three callbacks are overridden, since they are the ones that can change the item
     * count; range changes and moves keep the count, so they need no update.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public RecyclerView(@NonNull Context context) {
        super(context);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Until an adapter is set the empty view keeps its own visibility, so the animation set after
     * it plays when the adapter comes.
     *
     * @param emptyView the view shown while the list is empty; null for none
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        if (getAdapter() != null) {
            updateEmptyView();
        }
    }

    /**
     * @param emptyViewAnimId the animation played when the empty view appears; 0 for none
     */
    public void setEmptyViewAnimId(@AnimRes int emptyViewAnimId) {
        this.emptyViewAnimId = emptyViewAnimId;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer leaves the old adapter before the new one is registered. Otherwise the old
        // adapter's changes would still toggle the empty view. Setting the same adapter twice
        // would also register the observer twice, which the adapter's observable rejects with an
        // IllegalStateException.
        Adapter<?> oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Runs for a null adapter too, so clearing the adapter shows the empty view.
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        if (empty) {
            // Testing the current visibility first keeps later updates made while the list stays
            // empty from restarting the animation. For example, when all three items are removed,
            // the view turns visible and animates once; a following onChanged with zero items does
            // nothing.
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
                if (emptyViewAnimId != 0) {
                    emptyView.startAnimation(AnimationUtils.loadAnimation(getContext(), emptyViewAnimId));
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden empty view takes no layout space.
            emptyView.setVisibility(View.GONE);
        }
    }
}
