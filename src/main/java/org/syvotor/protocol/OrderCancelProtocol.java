/*
 * On a successful cancel reply, closes the OrderStatus screen with argument 1. The context must be
 * an OrderStatus activity or the cast fails.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.activity.OrderStatus;
import org.syvotor.android.holder.ClientHolder;

public class OrderCancelProtocol extends MainProtocol {

	public OrderCancelProtocol(Context context, ClientHolder client,
			JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		
		close();
		 
		return 0;
	}
	
	private void close() {

		((OrderStatus)_context).runOnUiThread(new Runnable() {
			public void run() {
				((OrderStatus)_context).close(1);	
			}
		});
	}
}
