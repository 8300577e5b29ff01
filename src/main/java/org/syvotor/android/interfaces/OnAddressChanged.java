/*
 * Callback for address text changes; StreetEmptyWatcher calls it after every edit.
 */
package org.syvotor.android.interfaces;

public interface OnAddressChanged {

    void onAddressChanged();
}
