/*
 * Tree node for staff, with name, id, phone and a string check flag, children in staffBeanList;
 * both methods flatten all staff below this node into one list.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItineraryStaffBean extends BaseTreeBean implements Serializable {

    public String staffName;
    public String staffId;
    public String isCheck;
    public String phonenum;
    public List<ItineraryStaffBean> staffBeanList;

    /**
     * Adds the direct children, then each child's descendants: S1, S2 with S1a under S1 give [S1,
     * S2, S1a]; a null staffBeanList throws NullPointerException.
     */
    public List<ItineraryStaffBean> getAllShowedChildren() {
        List<ItineraryStaffBean> allDepartments = new ArrayList<>();
        allDepartments.addAll(staffBeanList);
        for (ItineraryStaffBean childrenDepartments : staffBeanList) {
            allDepartments.addAll(childrenDepartments.getAllShowedChildren());
        }
        return allDepartments;
    }

    public List<ItineraryStaffBean> getAllShowedChildren(boolean isChecked) {
        List<ItineraryStaffBean> allDepartments = new ArrayList<>();
        // Descends only where the inherited isShowChildren flag matches the argument; a
        // non-matching child is still listed by its parent but adds nothing beneath it.
        if (isShowChildren == isChecked) {
            allDepartments.addAll(staffBeanList);
            for (ItineraryStaffBean childrenDepartments : staffBeanList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
            }
        }
        return allDepartments;
    }
}
