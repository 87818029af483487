package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/*
 *  @描述：    巡场报备 -巡更报备
 */

public class PatrolLineMarkBean implements Serializable {
    public int deptId;//部门id
    public String deptName;//部门名称
    public String stationName;//站点名称
    public int stationId;//站点Id
    public int stationType;//站址类型
    public String stationCode;//基站地址编码
    public int storeId;//渠道id
    public int isVisit;//是否拜访
    public String stationAddress;//基站地址
    public String stationAddressDetails;//基站详细地址
    public String lat;//纬度
    public String lon;//经度

    public String province;
    public String city;
    public String county;
    public String wgs84lat;
    public String wgs84lon;
    /**
     * 0 means Baidu and 1 means GCJ-02; separate wgs84 and gcj02 pairs are kept beside lat and
     * lon.
     */
    public int attenlocated;//坐标系，0百度，1国测局gcj02
    public String gcj02lat;
    public String gcj02lon;

    public int maintainAreaId;//维护中心Id
    public String createrName;//操作人
    public int createStaffId;//操作人id
    public String addTime;//操作时间
    public boolean isMatch;//是否匹配未打卡
    public boolean isUpload;//是否已上传

    public int miss;//基站优先级 0-没有，1-有

    public String facilityImgs;//机房图片列表,MD5
    public String utilityField;//机房扶手图片列表,MD5

    public String lineIds;//巡更线路Id

    public int blockState;//操作 1新增，2修改，3删除
    /**
     * New records hold 0, which is outside the listed review codes; uploaded records move to 3.
     */
    public int infoState;//审核状态  数据的状态，-1作废，1待审核  2驳回  3待提交  4已生效 5转唤醒 ,新增的数据是0，已上传的数据变成3
    public int inspectionAreaId;//区域id

    public boolean join;//true是主体
}
