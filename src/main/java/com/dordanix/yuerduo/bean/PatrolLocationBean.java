package com.dordanix.yuerduo.bean;

/**
 * A fix recorded while patrolling a section (same fields as LocationBean).
 */
public class PatrolLocationBean extends LocationBean {

    public PatrolLocationBean(double lon, double lat, float radius) {
        super(lon, lat, radius);
    }
}
