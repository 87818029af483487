/*
 * Tree node for facility defect levels, keeping its children in FacilityBeanList; both methods
 * flatten the subtree below this node, not the node itself.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class FacilityDefectLevelBean extends BaseTreeBean {

    public int id;
    public int storeId;
    public int pid;
    public String pids;
    public String name;
    public String memo;
    public int sort;
    public int maxSort;
    public List<FacilityDefectLevelBean> FacilityBeanList;

    /**
     * Direct children come first, then each child's descendants: with A and B under the root, A1
     * under A and B1 under B, the result is [A, B, A1, B1].
     */
    public List<FacilityDefectLevelBean> getAllShowedChildren() {
        List<FacilityDefectLevelBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(FacilityBeanList);
        for (FacilityDefectLevelBean childrenDepartments : FacilityBeanList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<FacilityDefectLevelBean> getAllShowedChildren(boolean isChecked) {
        List<FacilityDefectLevelBean> allDepartments = new ArrayList<>();
        // On a mismatch this returns empty, so a child is listed but its own children are not;
        // every list reached must be non-null.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(FacilityBeanList);
            for (FacilityDefectLevelBean childrenDepartments : FacilityBeanList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
