/*
 * Data holder for one transaction line: amounts, resulting balance, payment way, direction and a
 * totalRow count.
 */
package com.dordanix.yuerduo.bean;

public class AssetFlow extends BaseBean {
	 public int totalRow;
	 public String paymentWayName;
	 public String transactionHour;
	 public double balance;
	 public double totalAmount ;//充值金额
	 public int payinState;// 1：支出  2:收入
	 public int transactionType;
	 public String rechargeId;//充值订单号
	 public String describe;
	 public double transactionAmount ;//交易金额
	 public String orderId;
}
