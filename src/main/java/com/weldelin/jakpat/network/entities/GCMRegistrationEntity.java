package com.weldelin.jakpat.network.entities;

/**
 * The push id of this install, as the push service gave it.
 */
public class GCMRegistrationEntity {
	String gcmId;

	public GCMRegistrationEntity(String gcmId) {
		this.gcmId = gcmId;
	}
}
