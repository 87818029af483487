/*
 * A bare latitude and longitude pair; unlike the other classes here it does not extend BaseBean.
 */
package com.dordanix.yuerduo.bean;

public class LatLonBean {
    public double lat;
    public double lon;
}
