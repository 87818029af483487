/*
 * One product's code, name, total amount and total quantity in a sales summary.
 */
package com.dordanix.yuerduo.bean;

/*
 *  @描述：    商品销售详情,用于在 产品销售汇总弹框进行展示
 */
public class ProductSalesDetailsBean {
    public int id;
    public String code;
    public String name;
    public double totalAmount;
    public int totalNum;
}
