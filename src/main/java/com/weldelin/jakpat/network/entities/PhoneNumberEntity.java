package com.weldelin.jakpat.network.entities;

/**
 * A phone number, and the code sent to it once the user types or receives it.
 */
public class PhoneNumberEntity {
	String countryCode;
	String phoneNumber;
	String code;

	public PhoneNumberEntity(String countryCode, String phoneNumber) {
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
