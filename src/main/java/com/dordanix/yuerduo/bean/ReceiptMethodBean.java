/*
 * Receipt method option: a String id and its capitalized ReceiptMethod name.
 */
package com.dordanix.yuerduo.bean;

/**
 * 收款方式
 */
public class ReceiptMethodBean extends BaseBean {
    public String id;
    public String ReceiptMethod;
}
