/*
 * Plain sales-figures holder for one car sales entry, with planned and done amounts per month and
 * year; it does not extend BaseBean.
 */
package com.dordanix.yuerduo.bean;

public class CarSalesBean {

	public double monthDoneSalesAmount;
	public String month;
	public double yearDoneSalesAmount;
	public String carSalesName;
	public int carSalesId;
	public double monthPlanSalesAmount;
	public double yearPlanSalesAmount;
	public int todaySalesCount;

	public double todaySalesAmount;
	public int todaySalesNum;

}
