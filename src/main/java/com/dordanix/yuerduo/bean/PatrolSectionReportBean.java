/*
 * Serializable mark on a patrol track that holds a waypoint coordinate pair and station data
 * together. All coordinates are kept as Strings.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * 巡线报备  报备信息报备
 */
public class PatrolSectionReportBean extends BaseBean implements Serializable {

    public int id;
    public int mid;
    public int pointType;//1:路点,2站点,3非覆盖
    public String pointLng;//路点经度
    public String pointLat;//路点纬度
    public String stationIds;//站址数据列表
    public String stationLng;//站址经度
    public String stationLat;//站址纬度
    public boolean checkCoverage;
    public int stationType;
    public String createDateStr;
    public int storeId;
}
