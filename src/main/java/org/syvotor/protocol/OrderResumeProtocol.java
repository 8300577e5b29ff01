/*
 * Rebuilds the client's current order and driver from a flat resume reply. The order id is always
 * set first. When it is -1 or lower, the rest of the order and the driver are left as they were.
 * Otherwise new address, city, car and arrival-time holders are filled from the reply's keys and
 * attached to the order. The client's existing DriverHolder is updated in place.
 */
package org.syvotor.protocol;

import android.content.Context;

import org.json.JSONObject;
import org.syvotor.android.Functions;
import org.syvotor.android.JSONFunctions;
import org.syvotor.android.holder.AddressHolder;
import org.syvotor.android.holder.ArrivalTimeHolder;
import org.syvotor.android.holder.CarClassHolder;
import org.syvotor.android.holder.CarHolder;
import org.syvotor.android.holder.CityHolder;
import org.syvotor.android.holder.ClientHolder;
import org.syvotor.android.holder.DriverHolder;
import org.syvotor.android.holder.OrderHolder;
import org.syvotor.android.holder.PassengersCountHolder;

public class OrderResumeProtocol extends MainProtocol {

	public OrderResumeProtocol(Context context, ClientHolder client, JSONObject jsonObject) {
		
		super(context, client, jsonObject);		
	}

	public int formatAnswer() {
		
		if(_answer != 0)
			return _answer;
		
		fillData();		
		return 0;
	}	
	
	private void fillData() {

		OrderHolder order = _client.getOrder();
		// Written even when it is -1, overwriting any earlier id.
		order.setId(JSONFunctions.getInt(_jsonObject, "orderId"));
		
		// An id of 0 counts as an order here.
		if(order.getId() > -1) {
			DriverHolder driver = _client.getDriver();
			AddressHolder addressFrom = new AddressHolder();
			AddressHolder addressTo = new AddressHolder();
			// Only the city id is filled; its title is left unset.
			CityHolder city = new CityHolder();
			CarHolder car = new CarHolder();
			ArrivalTimeHolder arrivalTime = new ArrivalTimeHolder();
			// The car's sub-holders are created first because the getters below write into them.
			car.setCarType(new CarClassHolder());
			car.setPassengerCount(new PassengersCountHolder());
						
			addressFrom.setStreet(JSONFunctions.getString(_jsonObject, "deStreet"));
			addressFrom.setHouse(JSONFunctions.getString(_jsonObject, "deHouse"));
			addressFrom.setApartment(JSONFunctions.getString(_jsonObject, "deApartment"));
			
			// The destination takes no apartment.
			addressTo.setStreet(JSONFunctions.getString(_jsonObject, "arStreet"));
			addressTo.setHouse(JSONFunctions.getString(_jsonObject, "arHouse"));
			
			city.setId(JSONFunctions.getInt(_jsonObject, "cityId"));
			
			car.getCarType().setId(JSONFunctions.getInt(_jsonObject, "carClassId"));			
			car.getPassengerCount().setId(JSONFunctions.getInt(_jsonObject, "passengersCountId"));
			
			// A timestamp of 0 or below leaves the new arrival-time holder at its defaults; a
			// positive one sets position 1 and derives date and time from it.
			long timestamp = JSONFunctions.getLong(_jsonObject, "arrivalTime");
			if(timestamp > 0) {
				arrivalTime.setPosition(1);
				arrivalTime.setDate(Functions.getDate(timestamp));
				arrivalTime.setTime(Functions.getTime(timestamp));				
			}			
			
			// Replaces the order's holder references, so objects other code kept from before are
			// no longer the order's.
			order.setAddressFrom(addressFrom);
			order.setAddressTo(addressTo);
			order.setCity(city);			
			order.setCar(car);
			order.setArrivalTime(arrivalTime);				
			order.setComments(JSONFunctions.getString(_jsonObject, "comments"));			
			order.setStatus(JSONFunctions.getInt(_jsonObject, "orderStatus"));
			
			// The driver is the client's existing holder, changed in place rather than replaced.
			driver.setImei(JSONFunctions.getString(_jsonObject, "driverImei"));
			driver.setName(JSONFunctions.getString(_jsonObject, "driverName"));
			driver.setPhone(JSONFunctions.getString(_jsonObject, "driverPhone"));
			driver.setCarNumber(JSONFunctions.getString(_jsonObject, "driverCarNumber"));
			driver.setCarModel(JSONFunctions.getString(_jsonObject, "driverCarModel"));
			driver.setCarColor(JSONFunctions.getString(_jsonObject, "driverCarColor"));
			driver.setTimeToArrive(JSONFunctions.getInt(_jsonObject, "timeToArrive"));
			driver.setLat(JSONFunctions.getDouble(_jsonObject, "driverLat"));
			driver.setLng(JSONFunctions.getDouble(_jsonObject, "driverLng"));	
			driver.setOnline(JSONFunctions.getBoolean(_jsonObject, "driverOnline"));
					
		}
	}
}
