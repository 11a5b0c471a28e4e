package com.weldelin.jakpat.network.responses;

/**
 * The newest web asset version and where its zip lies.
 */
public class AssetResponse extends StatusResponse {
    private int version;
    private String zipUrl;

    public int getVersion() {
        return version;
    }

    public String getZipUrl() {
        return zipUrl;
    }
}
