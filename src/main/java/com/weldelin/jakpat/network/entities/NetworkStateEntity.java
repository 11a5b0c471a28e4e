package com.weldelin.jakpat.network.entities;

/**
 * The device's connection: its type name (e.g. "WIFI", "MOBILE") and whether it is connected.
 */
public class NetworkStateEntity {
	String type;
	boolean connected;

	public NetworkStateEntity(String type, boolean connected) {
		this.type = type;
		this.connected = connected;
	}
}
