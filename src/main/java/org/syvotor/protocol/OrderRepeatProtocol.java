/*
 * Like order creation, but an order id of -1 is turned into failure code 1 even when the answer
 * was 0.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.ClientHolder;

public class OrderRepeatProtocol extends MainProtocol {

	public OrderRepeatProtocol(Context context, ClientHolder client,
			JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		
		_client.getOrder().setStatus(JSONFunctions.getInt(_jsonObject, "orderStatus"));
		_client.getOrder().setId(JSONFunctions.getInt(_jsonObject, "orderId"));
		
		// Example: answer 0 with orderId -1 returns 1, after the -1 has already been stored on the
		// order.
		if(_client.getOrder().getId() == -1)
			return 1;
		
		return 0;
	}	
}
