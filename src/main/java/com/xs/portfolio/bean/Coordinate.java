/*
 * Stores longitude and latitude as boxed Doubles, so either one stays null until set.
 */
package com.xs.portfolio.bean;

/**
 * 经纬度
 */
public class Coordinate {

	private Double longitude;

	private Double latitude;

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
}
