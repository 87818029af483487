package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the channel type (客户类型) tree; children in quDaoTypeList.
 */
public class QuDaoType extends BaseTreeBean {
    public int id;
    public String name;
    public List<QuDaoType> quDaoTypeList;

    /** All descendants, each node followed by its own. */
    public List<QuDaoType> getAllShowedChildren() {
        List<QuDaoType> all = new ArrayList<>();
        if (quDaoTypeList != null) {
            for (QuDaoType child : quDaoTypeList) {
                all.add(child);
                all.addAll(child.getAllShowedChildren());
            }
        }
        return all;
    }

    /** Descendants below nodes whose isShowChildren equals isShow. */
    public List<QuDaoType> getAllShowedChildren(boolean isShow) {
        List<QuDaoType> all = new ArrayList<>();
        if (isShowChildren == isShow && quDaoTypeList != null) {
            for (QuDaoType child : quDaoTypeList) {
                all.add(child);
                all.addAll(child.getAllShowedChildren(isShow));
            }
        }
        return all;
    }
}
