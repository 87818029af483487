/*
 * Serializable record of a staff member's position report: name, phone, coordinates, times and
 * read state. The four query fields hold start and end bounds for filtering by creation time and
 * by positioning time.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class OutAreaRecordBean implements Serializable{

    public int id;
    public String staffName;
    public String staffMemberId;
    public String staffPhone;
    public String positionStr;
    public String lon;
    public String lat;
    public String addTimeStr;
    public String positionTimeStr;
    public int readState;
    public Integer type;
    public String spStaffId;
    public String spStaffStr;
    public String queryAddTimeStart;//创建时间start
    public String queryAddTimeEnd;//创建时间end
    public String queryPositionTimeStart;//定位时间start
    public String queryPositionTimeEnd;//定位时间end
}
