package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class RechargeBean implements Serializable {
	public String voucherNo; // 单据编号
	public String rechargeNo; // 充值编号
	public String rechargeReason; // 充值原因
	public String memo; // 备注
	public String digestReason; // 摘要
	public double amount; // 金额(元)
	public String creater; //操作人(兵员)
	public String createtimeStr; //创建时间
	/**
	 * overDue holds a day count as a String, not a number.
	 */
	public String overDue;// 逾期天数(单位:天)
	public String accountName; // 账户名
}
