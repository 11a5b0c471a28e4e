/*
 * Holds a referral's on/off status and a time that getTimeInMillis and toString treat as seconds;
 * the no-argument constructor starts at false and zero, which toString renders as the epoch date.
 */
package com.weldelin.jakpat.entities;

import java.util.Date;

public class ReferralEntity {
    private boolean status;
    private long time;

    public ReferralEntity() {
        this(false, 0);
    }

    public ReferralEntity(boolean status, long time){
        this.status = status;
        this.time = time;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    /**
     * Scales seconds to milliseconds in long arithmetic, e.g. a time of 1500 gives 1500000.
     */
    public long getTimeInMillis(){
        return time * 1000;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ReferralEntity{" +
                "status=" + status +
                ", time=" + time +
                ", time in date=" + new Date(getTimeInMillis()) +
                '}';
    }
}
