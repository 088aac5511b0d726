/*
 * Serializable holder for four selection strings (area, type, price, developer); each stays null
 * until its setter is called.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

public class SerachConditionInfo implements Serializable{
	/**
	 * These fields have package access, so other classes in com.welvefen.houses.info can read or
	 * write them directly, without the accessors.
	 */
	String areaSelected;
	String typeSelected;
	String priceSelected;
	String developerSelected;
	
	public String getAreaSelected() {
		return areaSelected;
	}
	
	public void setAreaSelected(String areaSelected) {
		this.areaSelected = areaSelected;
	}
	
	public String getTypeSelected() {
		return typeSelected;
	}
	
	public void setTypeSelected(String typeSelected) {
		this.typeSelected = typeSelected;
	}
	
	public String getPriceSelected() {
		return priceSelected;
	}
	
	public void setPriceSelected(String priceSelected) {
		this.priceSelected = priceSelected;
	}
	
	public String getDeveloperSelected() {
		return developerSelected;
	}
	
	public void setDeveloperSelected(String developerSelected) {
		this.developerSelected = developerSelected;
	}
	
	
}
