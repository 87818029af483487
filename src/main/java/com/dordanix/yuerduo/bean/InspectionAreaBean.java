/*
 * Tree node for inspection areas, each with id, parent id, leaf flag, state and sort, children in
 * shopSalesAreaList; both methods turn the subtree below this node into a flat list.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class InspectionAreaBean extends BaseTreeBean {

    public int id;
    public String name;
    public int pid;
    public boolean leaf;
    public int operationState;
    public int isDefault;
    public String otherSystemCode;
    public String deptname;
    public int sort;
    public String gradationCode;
    public int state;
    public List<InspectionAreaBean> shopSalesAreaList;

    /**
     * Direct children come first, then each child's own flattened subtree: A, B with A1 under A
     * and B1 under B give [A, B, A1, B1]; shopSalesAreaList must be non-null even on leaves.
     */
    public List<InspectionAreaBean> getAllShowedChildren() {
        List<InspectionAreaBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(shopSalesAreaList);
        for (InspectionAreaBean childrenDepartments : shopSalesAreaList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<InspectionAreaBean> getAllShowedChildren(boolean isChecked) {
        List<InspectionAreaBean> allDepartments = new ArrayList<>();
        // When the inherited isShowChildren flag differs from the argument, this node returns
        // empty, so its children are missing from every ancestor's result too.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(shopSalesAreaList);
            for (InspectionAreaBean childrenDepartments : shopSalesAreaList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
