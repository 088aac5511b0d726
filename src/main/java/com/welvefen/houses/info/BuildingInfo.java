/*
 * Plain bean for one building: id, icon URL, address and number, each with an unchecked getter and
 * setter. Being Serializable, it can travel in an Intent extra; number is 0 until it is set.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

/**
 * One building, filled by BuildingHandler from a building element.
 */
public class BuildingInfo implements Serializable {
	private String buildingId;
	private String buildingIcon;
	private String address;
	private int number;

	public String getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingIcon() {
		return buildingIcon;
	}

	public void setBuildingIcon(String buildingIcon) {
		this.buildingIcon = buildingIcon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
