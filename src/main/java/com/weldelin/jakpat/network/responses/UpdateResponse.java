package com.weldelin.jakpat.network.responses;

public class UpdateResponse extends StatusResponse {
    private boolean needUpdate;
    private boolean forceUpdate;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
