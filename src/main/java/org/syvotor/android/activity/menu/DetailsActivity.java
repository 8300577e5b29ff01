/*
 * Supplies the details layout to the shared fragment-hosting menu screen.
 */
package org.syvotor.android.activity.menu;

import org.syvotor.R;

public class DetailsActivity extends MainActivity {
    @Override
    int getLayoutResId() {
        return R.layout.activity_details;
    }
}
