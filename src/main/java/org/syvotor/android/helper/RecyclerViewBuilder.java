/*
 * Sets up a list view in one call: item animator, a divider built from a drawable resource, the
 * empty view and its animation, the adapter, fixed size, and a cap on recycled views. When the
 * grid-columns integer resource is above 1, a second, horizontal divider is added so grid cells
 * are separated in both directions. The divider drawable comes from the resource id the caller
 * passes.
 */
package org.syvotor.android.helper;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.prilevel.androidtools.ui.RecyclerView;
import com.prilevel.androidtools.widgets.DividerItemVerticalDecoration;

import java.util.Objects;

import org.syvotor.R;

public class RecyclerViewBuilder {

    /**
     * Convenience overload that leaves the empty view visible.
     */
    public void build(Context context, RecyclerView recyclerView, View emptyView, int resId, androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        build(context, recyclerView, emptyView, resId, adapter, View.VISIBLE);
    }

    public void build(Context context, RecyclerView recyclerView, View emptyView, int resId, androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter, int emptyViewVisibility) {
        int gridColumns = context.getResources().getInteger(R.integer.grid_columns);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(getDivider(context, resId));
        recyclerView.setEmptyView(emptyView);
        recyclerView.setEmptyViewAnimId(R.anim.list_item_animation_fall_down);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Keeps at most 15 recycled views of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        // A null empty view is accepted here; only the visibility change is skipped.
        if (emptyView != null)
            emptyView.setVisibility(emptyViewVisibility);

        if (gridColumns > 1) {
            // In case of a grid, also add a horizontally oriented divider
            recyclerView.addItemDecoration(getDivider(context, resId, DividerItemDecoration.HORIZONTAL));
        }
    }

    private androidx.recyclerview.widget.RecyclerView.ItemDecoration getDivider(Context context, int resId, int orientation) {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, orientation);
        // requireNonNull throws NullPointerException if the drawable cannot be resolved. The
        // vertical variant below passes the result on without this check.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(context, resId)));

        return dividerItemDecoration;
    }

    private androidx.recyclerview.widget.RecyclerView.ItemDecoration getDivider(Context context, int resId) {
        return new DividerItemVerticalDecoration(ContextCompat.getDrawable(context, resId));
    }

}
