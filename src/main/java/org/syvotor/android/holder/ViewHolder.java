/*
 * Plain container for a list row's main RelativeLayout and three TextViews: first address, second
 * address and date. It only stores references that callers set and does no view lookup itself.
 */
package org.syvotor.android.holder;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {

	/**
	 * All four references are null until their setters run.
	 */
	private RelativeLayout _layoutMain;
	private TextView _textAddress;
	private TextView _textAddressSecond;
	private TextView _textDate;

	public RelativeLayout getLayoutMain() {
		return _layoutMain;
	}

	public void setLayoutMain(RelativeLayout layoutMain) {
		this._layoutMain = layoutMain;
	}

	public TextView getTextAddress() {
		return _textAddress;
	}

	public void setTextAddress(TextView textAddress) {
		this._textAddress = textAddress;
	}

	public TextView getTextAddressSecond() {
		return _textAddressSecond;
	}

	public void setTextAddressSecond(TextView textAddressSecond) {
		this._textAddressSecond = textAddressSecond;
	}

	public TextView getTextDate() {
		return _textDate;
	}

	public void setTextDate(TextView textDate) {
		this._textDate = textDate;
	}

}
