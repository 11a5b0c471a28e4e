package com.weldelin.jakpat.network.entities;

public class PostEmailEntity {
	String email;

	public PostEmailEntity(String email) {
		this.email = email;
	}
}
