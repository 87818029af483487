/*
 * Bundles one visit's local data, its visit strategy and the chosen channel into one serializable
 * object.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * 最终统一的json类
 *
 */
public class FacilityTempSaveBean extends BaseBean implements Serializable {
    public LocalVisitInfoBean allData;
    public VisitStrategyBean strategyBean;
    public ChannelRelationBean channelRelationBean;
}
