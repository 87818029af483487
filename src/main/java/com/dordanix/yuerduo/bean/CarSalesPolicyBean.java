/*
 * Four policy figures, all double, including salesmanId; it has no BaseBean base, so no toGson.
 */
package com.dordanix.yuerduo.bean;

public class CarSalesPolicyBean {

	public double orderDiscount;
	public double salesLimit;
	public double salesmanId;
	public double creditSales;

}
