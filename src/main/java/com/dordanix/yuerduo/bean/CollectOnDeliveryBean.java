/*
 * Extends ChannelRelationBean with collection fields: staff, time, amounts, balance, memo, method
 * and state name, plus totalRow and totalAmount.
 */
package com.dordanix.yuerduo.bean;

public class CollectOnDeliveryBean extends ChannelRelationBean {

	public String staffName;
	public String collectionTime;
	public String deptName;
	public double receiptAmount;
	public String receiptMemo;
	public double balance;
	public int totalRow;
	public double totalAmount;

	public String channelRelationId;
	public String receiptMethod;
	public String stateName;
	public String digest;
	public int sex;
	public int type;


}
