/*
 * One selectable leave type as an id and a display name.
 */
package com.dordanix.yuerduo.bean;

public class LeaveType extends BaseBean {
    public String id;
    public String name;
}
