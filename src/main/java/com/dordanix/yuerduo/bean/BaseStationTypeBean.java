package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the facility (base station) type tree; children in quDaoTypeList.
 */
public class BaseStationTypeBean extends BaseTreeBean {
    public int id;
    public String name;
    public List<BaseStationTypeBean> quDaoTypeList;

    /** All descendants, each node followed by its own. */
    public List<BaseStationTypeBean> getAllShowedChildren() {
        List<BaseStationTypeBean> all = new ArrayList<>();
        if (quDaoTypeList != null) {
            for (BaseStationTypeBean child : quDaoTypeList) {
                all.add(child);
                all.addAll(child.getAllShowedChildren());
            }
        }
        return all;
    }

    /** Descendants below nodes whose isShowChildren equals isShow. */
    public List<BaseStationTypeBean> getAllShowedChildren(boolean isShow) {
        List<BaseStationTypeBean> all = new ArrayList<>();
        if (isShowChildren == isShow && quDaoTypeList != null) {
            for (BaseStationTypeBean child : quDaoTypeList) {
                all.add(child);
                all.addAll(child.getAllShowedChildren(isShow));
            }
        }
        return all;
    }
}
