/*
 * Tree node whose children are in channelFinancialList, flattened recursively into one list by the
 * getAllShowedChildren pair.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class BaseStationPropertyBean extends BaseTreeBean {
    public int id;
    public int pid;
    public String modelId;
    public String name;
    public String utilityField;
    public String typeName;
    public int style;
    public int sort;
    public int storeid;
    public List<BaseStationPropertyBean> channelFinancialList;

    /**
     * Root children P and Q, with P1 under P and P2 under P1, give [P, Q, P1, P2], because P's
     * call returns [P1, P2] before Q's call adds nothing.
     */
    public List<BaseStationPropertyBean> getAllShowedChildren() {
        List<BaseStationPropertyBean> baseStationPropBeans = new ArrayList<>();
        baseStationPropBeans.addAll(channelFinancialList);
        for (BaseStationPropertyBean baseStationPropBean : channelFinancialList) {
            baseStationPropBeans.addAll(baseStationPropBean.getAllShowedChildren());
        }
        return  baseStationPropBeans;
    }

    /**
     * Matches isShowChildren against the argument at each node, so false walks nodes whose flag is
     * false instead of those whose flag is true.
     */
    public List<BaseStationPropertyBean> getAllShowedChildren(boolean isShowChildren) {
        List<BaseStationPropertyBean> baseStationPropBeans = new ArrayList<>();
        if (this.isShowChildren == isShowChildren) {
            baseStationPropBeans.addAll(channelFinancialList);
            for (BaseStationPropertyBean baseStationPropBean : channelFinancialList) {
                baseStationPropBeans.addAll(baseStationPropBean.getAllShowedChildren(isShowChildren));
            }
        }
        return baseStationPropBeans;
    }
}
