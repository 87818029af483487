/*
 * Bundles all visit-route data: areas, points and ordered coordinate lists.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 获取所有访销路线
 */
public class VisitPointAllBean implements Serializable {
    /**
     * Raw List, so its element type is unchecked.
     */
    public List areaInfoList;//区域列表
    public List<ChannelRelationBean> points;//点列表
    public List<List<LatLonBean>> tableList;//顺序列表
}
