package com.weldelin.jakpat.network.responses;

import com.weldelin.jakpat.entities.UserEntity;

public class RegistrationResponse extends StatusResponse {
    private String message;
    private UserEntity user;

    public String getMessage() {
        return message;
    }

    public UserEntity getUser() {
        return user;
    }
}
