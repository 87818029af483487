/*
 * Data holder for one goods-change bill: codes, storage and channel details, state and totals,
 * with childList holding its goods lines as GoodsBean.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class ChangeGoodsBean extends BaseBean {

	public String goodsDescription;
	public int id;
	public int totalNum;
	public String storageName;
	public int changePersonType;
	public String createrName;
	public int billState;
	public String operatorName;
	public String storageId;
	public String billCode;
	public String channelName;
	public int changeType;
	public String addtimeStr;
	public String channelContact;
	public int channelId;
	public String storeId;
	public double totalAmount;

	public List<GoodsBean> childList;

}
