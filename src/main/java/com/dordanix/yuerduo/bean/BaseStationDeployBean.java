/*
 * Tree node whose children live in shopChannelattrList; it flattens its subtree with the same two
 * recursive walks as the other tree beans.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class BaseStationDeployBean extends BaseTreeBean {
    public int id;
    public int pid;
    public String modelId;
    public String name;
    public String utilityField;
    public String typeName;
    public int style;
    public int sort;
    public int storeid;
    public List<BaseStationDeployBean> shopChannelattrList;

    /**
     * Needs an empty, not null, shopChannelattrList on leaves, since addAll throws on null. The
     * order is all children first, then each child's descendants.
     */
    public List<BaseStationDeployBean> getAllShowedChildren() {
        List<BaseStationDeployBean> baseStationPropBeans = new ArrayList<>();
        baseStationPropBeans.addAll(shopChannelattrList);
        for (BaseStationDeployBean baseStationPropBean : shopChannelattrList) {
            baseStationPropBeans.addAll(baseStationPropBean.getAllShowedChildren());
        }
        return  baseStationPropBeans;
    }

    /**
     * Also checks this node's own flag, so getAllShowedChildren(true) on a root whose flag is
     * false returns an empty list.
     */
    public List<BaseStationDeployBean> getAllShowedChildren(boolean isShowChildren) {
        List<BaseStationDeployBean> baseStationPropBeans = new ArrayList<>();
        if (this.isShowChildren == isShowChildren) {
            baseStationPropBeans.addAll(shopChannelattrList);
            for (BaseStationDeployBean channelattrBean : shopChannelattrList) {
                baseStationPropBeans.addAll(channelattrBean.getAllShowedChildren(isShowChildren));
            }
        }
        return baseStationPropBeans;
    }
}
