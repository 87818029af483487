/*
 * Report entry for one period; every field, quantities included, is a String.
 */
package com.dordanix.yuerduo.bean;

public class SalesReportBean extends BaseBean {
	public String baseUnit;
	public String baseNum;
	public String packageUnit;
	public String packageNum;

	public String week;
	public String ten;
	public String slot;
	public String salesVolume;
	public String reportDate;
}
