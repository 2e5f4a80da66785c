/*
 * Holds a latitude and a longitude fixed at construction; with no setters, a point never changes
 * once built.
 */
package com.renvozo.meipaimv.bean;

/**
 * A located point.
 */
public class GeoBean extends BaseBean {
    private double latitude;
    private double longitude;

    public GeoBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
