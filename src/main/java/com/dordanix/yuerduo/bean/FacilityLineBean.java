/*
 * Describes a highway line by name and code, with its start and end names and bollard numbers.
 */
package com.dordanix.yuerduo.bean;

public class FacilityLineBean extends BaseBean {

    public int id;
    public String highwayName;
    public String highwayCode;
    public String startName;
    public String startBollardNum;
    public String endName;
    public String endBollardNum;
}
