package com.baidu.location;

/**
 * Stand-in for Baidu location's client options. The stand-in's one fix per request needs none of
 * them, so they are taken and not kept.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setLocationMode(LocationMode mode) {
    }
}
