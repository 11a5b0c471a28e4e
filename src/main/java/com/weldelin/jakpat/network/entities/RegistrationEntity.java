package com.weldelin.jakpat.network.entities;

/**
 * What the device sends to register a Facebook account.
 */
public class RegistrationEntity {
	String fbToken;
	String uuid;
	String androidId;
	String deviceName;
	int versionCode;
	String email;

	public RegistrationEntity(String fbToken, String uuid, String androidId, String deviceName,
			int versionCode, String email) {
		this.fbToken = fbToken;
		this.uuid = uuid;
		this.androidId = androidId;
		this.deviceName = deviceName;
		this.versionCode = versionCode;
		this.email = email;
	}
}
