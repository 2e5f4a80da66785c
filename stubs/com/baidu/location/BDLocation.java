/*
 * Stand-in for a Baidu location fix. Type 61 is a GPS fix, 161 a network fix, 62 no fix (its
 * coordinates then are Double.MIN_VALUE, as Baidu reports them). Address parts are empty here.
 */
package com.baidu.location;

public class BDLocation {
    String time = "";
    int locType = 62;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    float speed;
    int satellites;

    public String c() {
        return time;
    }

    public int i() {
        return locType;
    }

    public double d() {
        return latitude;
    }

    public double e() {
        return longitude;
    }

    public float g() {
        return radius;
    }

    public float f() {
        return speed;
    }

    public int j() {
        return satellites;
    }

    /** Address. */
    public String n() {
        return "";
    }

    /** Address description. */
    public String k() {
        return "";
    }

    /** Country. */
    public String q() {
        return "";
    }

    /** Province. */
    public String r() {
        return "";
    }

    /** City. */
    public String o() {
        return "";
    }

    /** District. */
    public String p() {
        return "";
    }

    /** Street. */
    public String s() {
        return "";
    }

    /** Street number. */
    public String t() {
        return "";
    }

    /** Operator. */
    public int w() {
        return 0;
    }

    @Override
    public String toString() {
        return "BDLocation[" + locType + " " + latitude + "," + longitude + "]";
    }
}
