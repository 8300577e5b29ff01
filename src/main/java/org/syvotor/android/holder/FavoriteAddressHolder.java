/*
 * Plain mutable record of a saved address: a local id, a server id, a city, and street, house and
 * apartment strings, which toString formats for display.
 */
package org.syvotor.android.holder;

public class FavoriteAddressHolder {

	private int _id = -1;
	private int _serverId = -1;
	private CityHolder _city;
	private String _street = "";
	private String _house = "";
	private String _apartment = "";
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		this._id = id;
	}
	
	public int getServerId() {
		return _serverId;
	}

	public void setServerId(int serverId) {
		this._serverId = serverId;
	}

	public CityHolder getCity() {
		return _city;
	}
	
	public void setCity(CityHolder city) {
		this._city = city;
	}

	public String getStreet() {
		return _street;
	}
	
	public void setStreet(String street) {
		this._street = street;
	}
	
	public String getHouse() {
		return _house;
	}
	
	public void setHouse(String house) {
		this._house = house;
	}
	
	public String getApartment() {
		return _apartment;
	}
	
	public void setApartment(String apartment) {
		this._apartment = apartment;
	}
	
	@Override
	public String toString() {
		// Throws NullPointerException if no city has been set or the apartment is null. The
		// apartment is added with a dash only when non-empty: street "Main", house "5" and
		// apartment "12" give "<city title>, Main 5-12".
		return _city.getTitle() + ", " + _street + " " + _house + (_apartment.length() > 0 ? "-" + _apartment : "");
	}
}
