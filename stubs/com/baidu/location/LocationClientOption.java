/*
 * Stand-in for the Baidu location SDK's request options (a device position service, not
 * rebuilt): the options are accepted; with no position source they change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

    public void setProdName(String prodName) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void disableCache(boolean disableCache) {
    }

    public void setPriority(int priority) {
    }
}
