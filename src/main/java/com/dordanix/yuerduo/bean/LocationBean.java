package com.dordanix.yuerduo.bean;

/**
 * A location fix (BD-09) with its reverse-geocoded address; sent as the "location" JSON param.
 */
public class LocationBean extends BaseBean {
    public double lon;
    public double lat;
    /** accuracy in metres */
    public double radius;
    /** 0 ok; 12 no permission; 14 / 101 failed */
    public int errorCode;
    public Boolean isSuccess;
    public int lbstype;
    public String provice;
    public String city;
    public String district;
    public String address;
    public String content;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String createTime;

    public LocationBean() {
    }

    public LocationBean(double lon, double lat, double radius) {
        this.lon = lon;
        this.lat = lat;
        this.radius = radius;
    }

    public LocationBean(double lon, double lat, float radius) {
        this(lon, lat, (double) radius);
    }

    public Boolean isSuccess() {
        return isSuccess;
    }
}
