/*
 * Serializable state of one order: city, pickup and destination addresses, chosen car, arrival
 * time, status, cancel details, comments, distance, price and a route. Each field has a plain
 * getter and setter, and nothing validates or links them, so callers must keep them consistent.
 */
package org.syvotor.android.holder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderHolder implements Serializable {

	/**
	 * Fixed serial version; changing field types breaks reading orders serialized earlier.
	 */
	private static final long serialVersionUID = -3428095000623629132L;

	private int _id = -1;
	private CityHolder _city;
	private AddressHolder _addressFrom;
	private AddressHolder _addressTo;
	private CarHolder _car;
	private ArrivalTimeHolder _arrivalTime;
	/**
	 * The cancel reason id and text start as -1 and empty until set.
	 */
	private int _cancelReasonId = -1;
	private String _cancelReason = "";
	/**
	 * Status is a bare int starting at 0; this class defines no meaning for its values.
	 */
	private int _status = 0;
	private String _comments = "";
	/**
	 * Cancel time is a long starting at 0, stored by setCancelTime without conversion.
	 */
	private long _cancelTime = 0;
	private String _distance = "";
	private String _price = ""; 
	/**
	 * Null until setRoute is called. getRoute hands back the same list, so changes made by callers
	 * show up here. Serializing works because ArrayList, HashMap and String are all serializable.
	 */
	private ArrayList<HashMap<String, String>> _route;  
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public CityHolder getCity() {
		return _city;
	}
	
	public void setCity(CityHolder city) {
		this._city = city;
	}
	
	public AddressHolder getAddressFrom() {
		return _addressFrom;
	}
	
	public void setAddressFrom(AddressHolder addressFrom) {
		this._addressFrom = addressFrom;
	}
	
	public AddressHolder getAddressTo() {
		return _addressTo;
	}
	
	public void setAddressTo(AddressHolder addressTo) {
		this._addressTo = addressTo;
	}
	
	public CarHolder getCar() {
		return _car;
	}
	
	public void setCar(CarHolder car) {
		this._car = car;
	}
	
	public ArrivalTimeHolder getArrivalTime() {
		return _arrivalTime;
	}

	public void setArrivalTime(ArrivalTimeHolder arrivalTime) {
		this._arrivalTime = arrivalTime;
	}
	
	public int getCancelReasonId() {
		return _cancelReasonId;
	}

	public void setCancelReasonId(int id) {
		_cancelReasonId = id;
	}
	
	public String getCancelReason() {
		return _cancelReason;
	}

	public void setCancelReason(String reason) {
		_cancelReason = reason;
	}
	
	public int getStatus() {
		return _status;
	}

	public void setStatus(int status) {
		this._status = status;
	}

	public String getComments() {
		return _comments;
	}
	
	public void setComments(String comments) {
		this._comments = comments;
	}

	public long getCancelTime() {
		return _cancelTime;
	}

	public void setCancelTime(long timestamp) {
		this._cancelTime = timestamp;
	}
	
	public String getDistance() {
		return _distance;
	}
	
	public void setDistance(String distance) {
		this._distance = distance;
	}
	
	public String getPrice() {
		return _price;
	}

	public void setPrice(String price) {
		this._price = price;
	}
	
	public ArrayList<HashMap<String, String>> getRoute() {
		return _route;
	}

	public void setRoute(ArrayList<HashMap<String, String>> route) {
		this._route = route;
	}
}
