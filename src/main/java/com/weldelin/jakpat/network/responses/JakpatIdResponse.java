package com.weldelin.jakpat.network.responses;

/**
 * Answer of the Jakpat ID check and save, of a referral code and of a phone verification.
 */
public class JakpatIdResponse extends StatusResponse {
    private String message;
    private String link;
    private int point;

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    public int getPoint() {
        return point;
    }
}
