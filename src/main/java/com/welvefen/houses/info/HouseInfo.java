/*
 * Serializable bean of 24 fields, each with a plain getter and setter that does no validation or
 * conversion. Twenty-three fields are Strings and houseId is an int, so an unset text field reads
 * as null while an unset id reads as 0. Because every field is a String or an int, a whole
 * instance can go through Java serialization unchanged. No constructor is declared, so callers
 * build an empty instance and fill it field by field through the setters.
 */
package com.welvefen.houses.info;

import java.io.Serializable;

public class HouseInfo implements Serializable{
	/**
	 * The coordinates are kept as text, so callers must parse them before any numeric use, and a
	 * null or non-numeric value passes through unchanged.
	 */
	private String latitude;
	private String longitude;
	/**
	 * houseCount is a String, unlike houseId, so nothing checks that it holds a number.
	 */
	private String houseCount;
	private String houseName;
	private String houseLocation;
	private String buildingType;
	private String decoration;
	private String communication;
	private String supporting;
	private String propertycompanies;
	private String state;
	private String shopping;
	
	private String update;
	private String payDate;
	
	private String houseDetail;
	private String houseType;
	private String developerInfo;
	
	/**
	 * This is the only primitive field; its default of 0 cannot be told apart from an id that was
	 * explicitly set to 0.
	 */
	private int houseId;
	private String houseIcon;
	private String houseAddress;
	/**
	 * price is text, so any symbols, separators or ranges in it are kept as given; comparing
	 * prices would need parsing first.
	 */
	private String price;
	private String iconstar;
	
	/**
	 * phone and email are stored exactly as set, with no format check.
	 */
	private String phone;
	private String email;
	
	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getHouseCount() {
		return houseCount;
	}

	public void setHouseCount(String houseCount) {
		this.houseCount = houseCount;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getHouseLocation() {
		return houseLocation;
	}

	public void setHouseLocation(String houseLocation) {
		this.houseLocation = houseLocation;
	}

	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getCommunication() {
		return communication;
	}

	public void setCommunication(String communication) {
		this.communication = communication;
	}

	public String getSupporting() {
		return supporting;
	}

	public void setSupporting(String supporting) {
		this.supporting = supporting;
	}

	public String getPropertycompanies() {
		return propertycompanies;
	}

	public void setPropertycompanies(String propertycompanies) {
		this.propertycompanies = propertycompanies;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getShopping() {
		return shopping;
	}

	public void setShopping(String shopping) {
		this.shopping = shopping;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getHouseDetail() {
		return houseDetail;
	}

	public void setHouseDetail(String houseDetail) {
		this.houseDetail = houseDetail;
	}

	public String getHouseType() {
		return houseType;
	}

	public void setHouseType(String houseType) {
		this.houseType = houseType;
	}

	public String getDeveloperInfo() {
		return developerInfo;
	}

	public void setDeveloperInfo(String developerInfo) {
		this.developerInfo = developerInfo;
	}

	public int getHouseId() {
		return houseId;
	}

	/**
	 * Unlike the String setters, this setter takes an int, so a caller holding text must parse it
	 * first and handle any parse failure itself.
	 */
	public void setHouseId(int houseId) {
		this.houseId = houseId;
	}

	public String getHouseIcon() {
		return houseIcon;
	}

	public void setHouseIcon(String houseIcon) {
		this.houseIcon = houseIcon;
	}

	public String getHouseAddress() {
		return houseAddress;
	}

	public void setHouseAddress(String houseAddress) {
		this.houseAddress = houseAddress;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIconstar() {
		return iconstar;
	}

	public void setIconstar(String iconstar) {
		this.iconstar = iconstar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Like every setter here, this one overwrites the previous value and accepts null.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	
}
