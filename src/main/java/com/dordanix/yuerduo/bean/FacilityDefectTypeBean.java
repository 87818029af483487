/*
 * Tree node for facility defect types and their descriptions, children in descList; the two
 * methods flatten everything below this node into one list.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class FacilityDefectTypeBean extends BaseTreeBean {
    public int typeId;
    public String typeName;
    public int levelId;
    public String levelName;
    public String desc;
    public List<FacilityDefectTypeBean> descList;

    /**
     * A null descList counts as no children, so leaves may leave it unset; otherwise the order is
     * children first, then each child's descendants, e.g. [A, B, A1].
     */
    public List<FacilityDefectTypeBean> getAllShowedChildren() {
        List<FacilityDefectTypeBean> allDepartments = new ArrayList<>();
        if (descList != null) {
            allDepartments.addAll(descList);
            for (FacilityDefectTypeBean childrenDepartments : descList) {
                allDepartments.addAll(childrenDepartments.getAllShowedChildren());
            }
        }
        return allDepartments;
    }

    public List<FacilityDefectTypeBean> getAllShowedChildren(boolean isChecked) {
        List<FacilityDefectTypeBean> allDepartments = new ArrayList<>();
        // The inherited isShowChildren flag must equal the argument for this node's children to be
        // added; a child that fails the check still appears but ends the descent there.
        if (isShowChildren == isChecked) {
            if (descList != null) {
                allDepartments.addAll(descList);
                for (FacilityDefectTypeBean childrenDepartments : descList) {
                    allDepartments.addAll(childrenDepartments.getAllShowedChildren(isChecked));
                }
            }
        }
        return allDepartments;
    }
}
