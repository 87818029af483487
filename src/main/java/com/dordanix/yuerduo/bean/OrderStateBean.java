/*
 * Order state option pairing a String id with its display title.
 */
package com.dordanix.yuerduo.bean;

/*
 *  @描述：    订单状态
 */
public class OrderStateBean extends BaseBean {
    public String id;
    public String title;
}
