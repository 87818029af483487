/*
 * One visit record with its id, visit time, state and customer name.
 */
package com.dordanix.yuerduo.bean;

public class VisitRecordBean extends BaseBean {
    public int id;
    public long visitTime;
    public int state;
    public String storeName;//客户名称
}
