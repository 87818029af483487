/*
 * Two role flags of a staff member: delivery and pay account.
 */
package com.dordanix.yuerduo.bean;

public class StaffRoleBean {
    public boolean isDelivery;
    public boolean isPayAccount;
}
