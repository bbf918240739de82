/*
 * Stand-in for the Baidu location SDK's client (a device position service, not rebuilt): it
 * starts, but no position source is behind it, so its listeners are never called and the app
 * keeps its default city.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private boolean started = false;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** No position is available, so nothing is delivered. */
    public void requestLocation() {
    }
}
