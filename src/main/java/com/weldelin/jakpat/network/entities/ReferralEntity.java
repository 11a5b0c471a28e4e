/*
 * Holds a single code string behind a getter and setter.
 */
package com.weldelin.jakpat.network.entities;

public class ReferralEntity {

	String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
}
