/*
 * Line-group tree node whose children sit in quDaoTypeList; both getAllShowedChildren overloads
 * flatten the subtree, and the second prunes by isShowChildren.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class BaseLineBean extends BaseTreeBean {
    public int pid;//父分组ID
    public int id;//ID
    public String lineName;//分组名称
    public String lineCode;
    public int storeid;//网点id
    public int deptId;
    public String deptName;
    public String utilityField;
    public int lineLevel;
    public int attenlocated;
    public int layingWay;
    public int voltageLevel;
    public int isVisit;
    public int state;
    public String createDateStr;
    public List<BaseLineBean> quDaoTypeList;

    /**
     * Returns descendants, not this node: direct children first, then each child's result in
     * order, so children A and B with A1 under A give [A, B, A1].
     */
    public List<BaseLineBean> getAllShowedChildren() {
        List<BaseLineBean> baseLineBeans = new ArrayList<>();
        baseLineBeans.addAll(quDaoTypeList);
        for (BaseLineBean baseLineBean : quDaoTypeList) {
            baseLineBeans.addAll(baseLineBean.getAllShowedChildren());
        }
        return  baseLineBeans;
    }

    /**
     * Expands a node only while its isShowChildren equals the argument; a non-matching child is
     * still listed but adds nothing below it.
     */
    public List<BaseLineBean> getAllShowedChildren(boolean isShowChildren) {
        List<BaseLineBean> baseLineBeans = new ArrayList<>();
        if (this.isShowChildren == isShowChildren) {
            baseLineBeans.addAll(quDaoTypeList);
            for (BaseLineBean baseLineBean : quDaoTypeList) {
                baseLineBeans.addAll(baseLineBean.getAllShowedChildren(isShowChildren));
            }
        }
        return baseLineBeans;
    }
}
