/*
 * Holds a user's attendance and location strategy. This covers automatic clock-in and visit flags,
 * sign-in and sign-out times for two shifts, and settings for fixed-point check-ins. It also holds
 * work areas, either as polygons of map coordinates or as named grid areas, plus scheduled report
 * windows and track filters.
 */
package com.dordanix.yuerduo.bean;

import com.amap.api.maps2d.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人员考勤，位置策略
 */

public class UserLocationStrategy extends BaseBean {


    public boolean automaticAttendance;//是否自动打卡上下班（拜访考勤）

    public boolean automaticVisit;


    /**
     * Boxed Integer fields such as this one may be null, unlike the primitive int fields.
     */
    public Integer attendanceRange; //工作日范围

    public Integer attendanceType;//工作方式

    public boolean checkOutArea;//是否检测是否离开工作区域


    public Integer regularlyReportNum;//定时汇报的次数


    public String signStart;
    public String signEnd;

    /***************时间排班********************/
    public String signStart2;  //上班时间2
    public String signEnd2;//下班时间2

    /***********定点签到 ************/

    public int interval = 10;
    public int distance = 100;

    /*************************轨迹签到********************/
    public List<ChannelRelationBean> channelList;
    /**
     * Starts as an empty list, so callers can iterate over it or add polygons without a null
     * check. areaPointList has no such default.
     */
    public List<List<LatLng>> workAreaSubList = new ArrayList<>();

    public List<AttendanceLocation> attendanceLocations;

    public List<List<LatLng>> areaPointList;

    public List<WorkArea> workAreaJson;//工作区域(网格)，每个列表对应一个区域

    public int visitBillState;


    /**
     * Grid area entry stored in workAreaJson. It is Serializable itself so that it can travel
     * inside the outer bean.
     */
    public static class WorkArea implements Serializable {

        public String areaAllName;
        public String areaCode;
        public String areaName;

    }

    /**
     * Boxed Long, so null can stand for no recorded fetch time.
     */
    public Long lastGetStrategyTime;//上次获取策略的时间


    public String regularlyReportStart;//定时汇报的开始时间
    public String regularlyReportEnd;//定时汇报的结束时间

    public String minDuration;//最小停留时间
    public String minMileage;//最小有效里程
}
