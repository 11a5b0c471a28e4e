/*
 * Stand-in for the Facebook SDK's SessionState (sign-in service): the states the stand-in Session
 * goes through.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
