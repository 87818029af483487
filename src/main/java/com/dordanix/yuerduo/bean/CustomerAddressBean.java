package com.dordanix.yuerduo.bean;

/**
 * A delivery address of a customer.
 */
public class CustomerAddressBean extends BaseBean {
    public int addressId;
    public String trueName;
    public String mobPhone;
    public String areaInfo;
    public String address;
}
