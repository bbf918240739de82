/*
 * Stand-in for the Baidu location SDK's position result (a device position service, not
 * rebuilt). The stand-in client never delivers one, so it knows no position.
 */
package com.baidu.location;

public class BDLocation {

    public String getCity() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public double getLatitude() {
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public String getAddrStr() {
        return null;
    }
}
