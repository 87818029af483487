/*
 * Describes one usable field with its sort order, type, owning org, a bak value and an update
 * flag.
 */
package com.dordanix.yuerduo.bean;

/**
 * Description: 可用字段
 */
public class UtilityFieldBean extends BaseBean {
    public int id;
    public int sort;
    public String name;
    public String scId;
    public String type;
    public int org;
    public String bak;
    public boolean update;
}
