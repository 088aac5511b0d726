/*
 * Mutable holder for one city name string, which stays null until setCityName is called.
 */
package com.welvefen.houses.info;

public class CityInfo {
	String cityName;
	
	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	
}
