/*
 * Holds one lading bill with its code, totals, warehouse and keeper, delivery type, and the goods
 * lines it lists.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class GoodsOfLadingBean extends BaseBean {
    public String id;
    public String ladingBillCode;
    public int totalNum;
    public String totalAmount;
    public String addTimeStr;
    public String storageManager;
    public String storageName;
    public int type;
    public int deliveryType;//（0:常规送货；1:退货送货）
    public String memo;
    public List<GoodsBean> goodsList;
}
