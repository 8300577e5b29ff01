/*
 * Mutable pair of a menu title and an icon resource id.
 */
package org.syvotor.android.holder;

public class MenuItemHolder {
	
	private String _title;
	/**
	 * Int resource identifier of the icon; nothing checks that it refers to a real resource.
	 */
	private int _iconRes;
	
	public MenuItemHolder(String title, int iconRes) {
		this._title = title;
		this._iconRes = iconRes;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public int getIconRes() {
		return _iconRes;
	}

	public void setIconRes(int iconRes) {
		this._iconRes = iconRes;
	}
}
