/*
 * Describes an inspection plan for one target: bill definitions held both as JSON strings and as
 * BillItem lists, the planned PlanItem entries, and finished and editable flags. PlanItem nests
 * further PlanItem lists, so a plan can form a tree of items.
 */
package com.dordanix.yuerduo.bean;

import com.dordanix.yuerduo.extention.anko.BillItem;

import java.io.Serializable;
import java.util.List;

public class CheckReportPlanBean extends BaseBean {
    public int id;
    public boolean isCheck;
    public String showName;
    public String billDefineJson;
    public String billDefineJson2;
    public List<BillItem> billDefine;
    public List<BillItem> billDefine2;
    /**
     * 1：巡访，2：周
     */
    public int planType;
    public List<PlanItem> itemList1;
    /**
     * shopChannel id
     */
    public int targetId;
    /**
     * shopChannel number
     */
    public String targetNumber;
    /**
     * 是否已完成巡访任务
     */
    public boolean finished;
    /**
     * 是否可编辑
     */
    public boolean editable;

    /**
     * One plan entry; itemList lets an entry hold sub-entries of the same type, and UrlJsonList
     * and bakName are extra string fields beside them.
     */
    public static class PlanItem implements Serializable {
        public String id;
        public int itemId;
        public String itemName;
        public String standard;
        public String standard2;
        public int symbol1;
        public int symbol2;
        public String unit;
        /**
         * 检查类型：1零售终端，2重点推广，3销售商品
         */
        public int inspectionType;
        /**
         * bills的data
         */
        public Object data;
        /**
         * data is typed Object, so a reader must cast it to whatever type was stored in it.
         */
        public String name;
        public List<PlanItem> itemList;
        public int isDefault;
        public String itemArea;
        public String itemLocation;
        public String inspectionTypeStr;

        public String UrlJsonList;

        public String bakName;
        /** 1 when the checkbox line is ticked. */
        public int isInspectionStatus;
        /**
         * Sets only itemId, itemName and inspectionType; every other field keeps its default of
         * null or 0.
         */
        public PlanItem(int itemId, String itemName, int inspectionType) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.inspectionType = inspectionType;

        }
    }
}
