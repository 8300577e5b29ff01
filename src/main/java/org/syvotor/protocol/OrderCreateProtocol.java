/*
 * On success copies the server-assigned order status and id into the client's current order, which
 * must already exist; an error code is returned unchanged.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.ClientHolder;

public class OrderCreateProtocol extends MainProtocol {

	public OrderCreateProtocol(Context context, ClientHolder client,
			JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		
		_client.getOrder().setStatus(JSONFunctions.getInt(_jsonObject, "orderStatus"));
		_client.getOrder().setId(JSONFunctions.getInt(_jsonObject, "orderId"));
		
		return 0;
	}	
}
