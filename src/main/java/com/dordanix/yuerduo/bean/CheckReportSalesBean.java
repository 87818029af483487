/*
 * Selectable goods line with base and package units, a checked flag, free-text data and an int
 * count.
 */
package com.dordanix.yuerduo.bean;

public class CheckReportSalesBean extends BaseBean {
    public String goodsName;
    public String data;
    public String baseUnit;
    public String packageUnit;
    public boolean checked;
    public String goodsId;
    /**
     * 数量
     */
    public int count;
}
