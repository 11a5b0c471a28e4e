package com.weldelin.jakpat.network.entities;

public class LocationEntity {
	double latitude;
	double longitude;

	public LocationEntity(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
