package com.dordanix.yuerduo.bean;

/**
 *  集团报备基站实体
 */

public class PleteFacilityBean extends BaseBean {
    public String lineIds;//线路id
    public String lineNames;
    public String stationName;//基站名称
    public int stationId;//基站id
    public int stationType;//基站类型id //1室外,2隧道,3室内
    public String stationTypeName;//基站类型名称
    public int stationProperty;//属性id //0私有，1公共，2资源共享
    public String stationPropertyName;//属性名称
    /**
     * 2 means BBU, RRU and antenna are all present; 1 means any one of them is missing.
     */
    public int stationConfig;//综合符合性-完备性-基站配置id ////2 全部(BBU+RRU+天线齐全),1 不全(缺少任意一项)
    public String stationConfigName;//综合符合性-完备性-基站配置名称
    public String lat;//纬度
    public String lon;//经度
    public String createrName;//操作人
    public int createStaffId;//操作人id
    public String addTime;//操作时间
    public int miss;//基站优先级 0-没有，1-有
    public String utilityField;
    public String inspectionAreaName;
    public String towerType;
    public int inspectionAreaId;//区域（3）
    /**
     * 0 means Baidu and 1 means GCJ-02; it tells which system lat and lon use.
     */
    public int attenlocated;//坐标系，0百度，1国测局gcj02
    public String stationAddress;//基站地址
    public String stationAddressDetails;//基站详细地址
    public int deptId;//部门id
    public String deptName;//部门名称
    public String county;
    public String province;
}
