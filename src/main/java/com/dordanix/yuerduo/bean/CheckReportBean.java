/*
 * Data holder for one inspection report on a target and plan: two image strings with matching File
 * lists, and two lists of ReportItem values.
 */
package com.dordanix.yuerduo.bean;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class CheckReportBean extends BaseBean {

    public int targetId;
    public int planId;
    /**
     * 1：巡访，2：周
     */
    public int planType;
    public String image1;
    public String image2;
    public List<File> image1List;
    public List<File> image2List;
    /**
     * 零售终端数据
     */
    public List<ReportItem> itemList1;
    /**
     * 销售商品数据
     */
    public List<ReportItem> itemList2;

    /**
     * One reported value: the item id, the data as text and its unit.
     */
    public static class ReportItem implements Serializable {
        public int itemId;
        public String itemData;
        public String unit;
    }
}
