/*
 * Tree node for facility kinds, each with a target name, code and id and children in
 * FacilityKindBeanList; both methods flatten the subtree beneath this node.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class FacilityKindBean extends BaseTreeBean {

    public String targetName;
    public String targetCode;
    public int targetId;
    public List<FacilityKindBean> FacilityKindBeanList;

    /**
     * Direct children first, then each child's descendants in turn: A, B with A1 under A give [A,
     * B, A1]; FacilityKindBeanList must be non-null on every node.
     */
    public List<FacilityKindBean> getAllShowedChildren() {
        List<FacilityKindBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(FacilityKindBeanList);
        for (FacilityKindBean childrenDepartments : FacilityKindBeanList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<FacilityKindBean> getAllShowedChildren(boolean isChecked) {
        List<FacilityKindBean> allDepartments = new ArrayList<>();
        // Descends only while the inherited isShowChildren flag equals the argument; at a mismatch
        // that node's children are left out.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(FacilityKindBeanList);
            for (FacilityKindBean childrenDepartments : FacilityKindBeanList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
