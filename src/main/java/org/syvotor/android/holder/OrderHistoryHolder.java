/*
 * Serializable record of one past order: contact name and phone, a device IMEI, the car's number,
 * model and colour, the pickup and destination addresses, a date kept as text, a rating and
 * comments. Every field is a plain get/set pair with no checks, and the strings start empty rather
 * than null.
 */
package org.syvotor.android.holder;

import java.io.Serializable;

public class OrderHistoryHolder implements Serializable {

	/**
	 * Fixed serial version, so stored instances stay readable as long as the fields keep
	 * compatible types.
	 */
	private static final long serialVersionUID = -7800950545932246718L;

	private int _id = -1;
	private String _imei = "";
	private String _name = "";
	private String _phone = "";
	private String _carNumber = "";
	private String _carModel = "";
	private String _carColor = "";
	private String _addressFrom = "";
	private String _addressTo = "";
	/**
	 * The date is held as a string, so this class does no parsing or ordering.
	 */
	private String _date = "";
	/**
	 * The rating starts at -1 until one is set.
	 */
	private int _rating = -1;
	private String _comments = "";
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public String getImei() {
		return _imei;
	}

	public void setImei(String imei) {
		this._imei = imei;
	}

	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		this._name = name;
	}

	public String getPhone() {
		return _phone;
	}
	
	public void setPhone(String phone) {
		this._phone = phone;
	}

	public String getCarNumber() {
		return _carNumber;
	}
	
	public void setCarNumber(String number) {
		this._carNumber = number;
	}
	
	public String getCarModel() {
		return _carModel;
	}
	
	public void setCarModel(String model) {
		this._carModel = model;
	}
	
	public String getCarColor() {
		return _carColor;
	}
	
	public void setCarColor(String color) {
		this._carColor = color;
	}
	
	public String getAddressFrom() {
		return _addressFrom;
	}
	
	public void setAddressFrom(String address) {
		this._addressFrom = address;
	}
	
	public String getAddressTo() {
		return _addressTo;
	}
	
	public void setAddressTo(String address) {
		this._addressTo = address;
	}
	
	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		this._date = date;
	}
	
	public int getRating() {
		return _rating;
	}
	
	public void setRating(int rating) {
		this._rating = rating;
	}
	
	public String getComments() {
		return _comments;
	}
	
	public void setComments(String comments) {
		this._comments = comments;
	}
}
