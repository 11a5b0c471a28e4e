package com.weldelin.jakpat.network.responses;

public class StatusResponse {

    protected boolean status;

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }
}
