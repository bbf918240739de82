/*
 * Stand-in for the Baidu location SDK's callback (a device position service, not rebuilt).
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
