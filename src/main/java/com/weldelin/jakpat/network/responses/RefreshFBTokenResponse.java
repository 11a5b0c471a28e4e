package com.weldelin.jakpat.network.responses;

public class RefreshFBTokenResponse extends StatusResponse {
    private boolean tokenNeedRefresh;

    public boolean isTokenNeedRefresh() {
        return tokenNeedRefresh;
    }

    public void setTokenNeedRefresh(boolean tokenNeedRefresh) {
        this.tokenNeedRefresh = tokenNeedRefresh;
    }
}
