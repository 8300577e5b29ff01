/*
 * Loads the client's recent addresses with a GET, and the boolean chooses which list is returned.
 */
package org.syvotor.http.request;

import android.content.Context;
import android.net.Uri;

public class LastAddressesRequest extends Request {
	private boolean isAddressFrom;

	public LastAddressesRequest(Context context, boolean isFrom) {
		super(context);
		this.isAddressFrom = isFrom;
	}

	@Override
	protected String getEndpoint() {
		return Uri.EMPTY.buildUpon()
				.path("/api/client/last-addresses")
				.appendQueryParameter("addressFrom", String.valueOf(isAddressFrom))
				.build()
				.toString();
	}

	@Override
	public METHOD getMethod() {
		return METHOD.GET;
	}
}
