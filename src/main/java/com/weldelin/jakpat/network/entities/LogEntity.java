package com.weldelin.jakpat.network.entities;

/**
 * The text Logger collects until it is sent, with the token of the user it belongs to.
 */
public class LogEntity {
	String token;
	String log = "";

	public void setToken(String token) {
		this.token = token;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void appendLog(String text) {
		log += text + "\n";
	}
}
