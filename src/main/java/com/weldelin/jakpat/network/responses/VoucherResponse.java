package com.weldelin.jakpat.network.responses;

public class VoucherResponse extends StatusResponse {
    private String message;
    private int point;

    public String getMessage() {
        return message;
    }

    public int getPoint() {
        return point;
    }
}
