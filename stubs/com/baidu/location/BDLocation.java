/*
 * Holds only coordinates, province and city, unlike Baidu's BDLocation, which also gives the fix's
 * type and radius.
 */
package com.baidu.location;

/**
 * Stand-in for Baidu location's fix: coordinates and the address's province and city.
 */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;

    public BDLocation(double latitude, double longitude, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
