/*
 * Carries the interval and the start and end times for uploading tracks on a timer.
 */
package com.dordanix.yuerduo.bean;

/**
 * 定时上传用户轨迹
 */
public class LocationStrategy extends BaseBean {
    public int interval;//minute的间隔
    //    每次开始服务要判断
    public String startTime;
    //    每次开始服务要判断
    public String endTime;
    public Long lastGetStrategyTime;//这个本地生成的，用它进行24小时的判断
}
