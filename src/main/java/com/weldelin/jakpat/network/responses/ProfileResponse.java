package com.weldelin.jakpat.network.responses;

import com.weldelin.jakpat.entities.UserEntity;

public class ProfileResponse extends StatusResponse {
    private UserEntity user;

    public UserEntity getUser() {
        return user;
    }
}
