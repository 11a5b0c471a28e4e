/*
 * Holds a single id string behind a getter and setter.
 */
package com.weldelin.jakpat.network.entities;

public class JakpatIdEntity {
	String jakpatId;

	public String getJakpatId() {
		return jakpatId;
	}

	public void setJakpatId(String jakpatId) {
		this.jakpatId = jakpatId;
	}
}
