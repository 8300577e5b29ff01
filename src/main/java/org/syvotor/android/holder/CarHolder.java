/*
 * Serializable pairing of a car class and a passenger count. Its display name is rebuilt from both
 * titles whenever either one is set.
 */
package org.syvotor.android.holder;

import java.io.Serializable;

public class CarHolder implements Serializable {

	private static final long serialVersionUID = -3650831251779808487L;

	private CarClassHolder _carType;
	private PassengersCountHolder _passengerCount;
	
	private String _name = "";

	public CarClassHolder getCarType() {
		return _carType;
	}

	public void setCarType(CarClassHolder type) {
		_carType = type;
		setName();
	}

	public PassengersCountHolder getPassengerCount() {
		return _passengerCount;
	}
	
	public void setPassengerCount(PassengersCountHolder count) {
		_passengerCount = count;
		setName();
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * Leaves the name unchanged until both parts are set; for example, titles "Comfort" and "4"
	 * give "Comfort / 4". A name set through setName(String) is overwritten by the next type or
	 * count change.
	 */
	public void setName() {
		if (_carType != null && _passengerCount != null) {
			this._name = _carType.getTitle() + " / " + _passengerCount.getTitle();
		}
	}
	
	@Override
	public String toString() {
		return _name;
	}

}
