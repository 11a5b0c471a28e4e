package com.weldelin.jakpat.network.responses;

public class PhoneNumberResponse extends StatusResponse{
    private boolean alreadyUsed;

    public boolean isAlreadyUsed() {
        return alreadyUsed;
    }

    public void setAlreadyUsed(boolean alreadyUsed) {
        this.alreadyUsed = alreadyUsed;
    }
}
