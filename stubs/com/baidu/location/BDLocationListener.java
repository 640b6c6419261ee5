package com.baidu.location;

/**
 * Stand-in for Baidu location's listener.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
