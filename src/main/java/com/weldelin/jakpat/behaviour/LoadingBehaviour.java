package com.weldelin.jakpat.behaviour;

/**
 * A screen that can show and hide its loading indicator.
 */
public interface LoadingBehaviour {
    void showLoading();

    void dismissLoading();
}
