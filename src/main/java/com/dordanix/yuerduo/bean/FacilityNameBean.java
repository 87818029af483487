/*
 * Tree node for facilities named by id, code and name, children in FacilityNameBeanList; both
 * methods flatten the subtree below this node.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class FacilityNameBean extends BaseTreeBean {

    public int id;
    public String code;
    public String name;
    public List<FacilityNameBean> FacilityNameBeanList;

    /**
     * Adds the direct children, then recurses into each: A, B with B1 under B give [A, B, B1];
     * every node needs a non-null list.
     */
    public List<FacilityNameBean> getAllShowedChildren() {
        List<FacilityNameBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(FacilityNameBeanList);
        for (FacilityNameBean childrenDepartments : FacilityNameBeanList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<FacilityNameBean> getAllShowedChildren(boolean isChecked) {
        List<FacilityNameBean> allDepartments = new ArrayList<>();
        // Adds nothing unless the inherited isShowChildren flag equals the argument, so descent
        // halts below any node where they differ.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(FacilityNameBeanList);
            for (FacilityNameBean childrenDepartments : FacilityNameBeanList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
