package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * 此类保存轨迹，和定位事件
 * 和一次拜访的数据
 */
public class LocationRelatedBean implements Serializable {
    //定位拜访店面的信息
    public ChannelRelationBean channelRelationBean;

    //    定位的位置信息
    public LocationBean locationBean;

    //定位类型: 1是店面，2是户外
    public Integer type;

    //用于临时生成轨迹对应上传位置服务器返回值
    public String uuid;

    //用于标示是否 这个位置需要上传
    public boolean isUpload = false;

    //户外定位类型：1表示停留 0表示不停留。
    public Integer outAreaType;
}
