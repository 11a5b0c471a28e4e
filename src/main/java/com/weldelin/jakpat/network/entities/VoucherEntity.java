/*
 * Carries a token, a voucher code and a version code. With Gson, token maps to the JSON key
 * "ovey_token", while the other fields keep their own names.
 */
package com.weldelin.jakpat.network.entities;

import com.google.gson.annotations.SerializedName;

public class VoucherEntity  {
	@SerializedName("ovey_token")
	private String token;
	private String voucherCode;
	/**
	 * Stays 0 until setVersionCode is called.
	 */
	private int versionCode;

	public VoucherEntity() {
		super();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public String toString() {
		return "VerifyEntity [token=" + token + ", voucherCode=" + voucherCode
				+ ", versionCode=" + versionCode + "]";
	}
}
