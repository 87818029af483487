/*
 * Tree node for facility defect parts, children in partList; the two methods return every node
 * below this one as a flat list, excluding this node.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class FacilityDefectPartBean extends BaseTreeBean {

    public int id;
    public int storeId;
    public int pid;
    public String pids;
    public String partName;
    public String memo;
    public int sort;
    public String createName;
    public int maxSort;
    public List<FacilityDefectPartBean> partList;

    /**
     * Lists all direct children, then recurses into each: children P, Q with P1 under P give [P,
     * Q, P1]; a null partList anywhere throws NullPointerException.
     */
    public List<FacilityDefectPartBean> getAllShowedChildren() {
        List<FacilityDefectPartBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(partList);
        for (FacilityDefectPartBean childrenDepartments : partList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<FacilityDefectPartBean> getAllShowedChildren(boolean isChecked) {
        List<FacilityDefectPartBean> allDepartments = new ArrayList<>();
        // Compares the inherited isShowChildren flag with the argument; a node that differs
        // contributes nothing, and if the root differs the result is empty.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(partList);
            for (FacilityDefectPartBean childrenDepartments : partList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
