/*
 * Pairs a travel type's display name with an id held as a string.
 */
package com.dordanix.yuerduo.bean;

/**
 * Description: 出差类型
 */
public class TravelType extends BaseBean {
    public String name;
    public String id;
}
