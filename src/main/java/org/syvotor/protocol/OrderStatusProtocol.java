/*
 * Applies a periodic order-status reply. Each reply updates the order's cancel reason, status and
 * cancel time and the driver's arrival time, position and online flag. The driver's identity and
 * car fields are copied only while the client's needData flag is set. The derived status is then
 * shown on the OrderStatus screen on the UI thread.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.Functions;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.activity.OrderStatus;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.DriverHolder;

public class OrderStatusProtocol extends MainProtocol {

	public OrderStatusProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		
		fillData();
		showOrderStatus();
		
		return 0;
	}	
	
	private void fillData() {
		
		DriverHolder driver = _client.getDriver();
		
		_client.getOrder().setCancelReason(JSONFunctions.getString(_jsonObject, "cancelReason"));
		_client.getOrder().setStatus(JSONFunctions.getInt(_jsonObject, "orderStatus"));
		_client.getOrder().setCancelTime(JSONFunctions.getLong(_jsonObject, "cancelTime"));		
		driver.setTimeToArrive(JSONFunctions.getInt(_jsonObject, "timeToArrive"));		
				
		// One-shot: after copying the identity fields the flag is cleared, so later replies skip
		// them until it is set true again.
		if(_client.getNeedData()) {
			driver.setImei(JSONFunctions.getString(_jsonObject, "driverImei"));
			driver.setName(JSONFunctions.getString(_jsonObject, "driverName"));
			driver.setPhone(JSONFunctions.getString(_jsonObject, "driverPhone"));
			driver.setCarNumber(JSONFunctions.getString(_jsonObject, "driverCarNumber"));
			driver.setCarModel(JSONFunctions.getString(_jsonObject, "driverCarModel"));
			driver.setCarColor(JSONFunctions.getString(_jsonObject, "driverCarColor"));
			
			_client.setNeedData(false);
		} 
				
		// Position and online flag change on every reply, unlike the identity fields above.
		driver.setLat(JSONFunctions.getDouble(_jsonObject, "driverLat"));
		driver.setLng(JSONFunctions.getDouble(_jsonObject, "driverLng"));
		driver.setOnline(JSONFunctions.getBoolean(_jsonObject, "driverOnline"));
	}
	
	private void showOrderStatus() {
		
		// Computed before posting and kept final so the Runnable can capture it; the context must
		// be an OrderStatus activity.
		final int currentStatus = Functions.getCurrentOrderStatus(_client.getOrder().getStatus());

		((OrderStatus)_context).runOnUiThread(new Runnable() {
			public void run() {
				((OrderStatus)_context).showOrderStatus(currentStatus, false);	
			}
		});
	}
}
