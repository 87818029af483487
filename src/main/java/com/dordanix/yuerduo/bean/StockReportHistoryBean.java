/*
 * Stock report history of one channel: report time and per-item stock in base and package units,
 * with goodsList starting empty.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * TODO : [库存历史表] 对象
 *
 */
public class StockReportHistoryBean extends BaseBean {
	public String channelId;
	public String channelName;

	/** 上报时间 */
	public String reportTime;
	
	/** 商品库存 */
	public List<StockGoodsBean> goodsList = new ArrayList<StockGoodsBean>();

	/**
	 * Non-static inner class, so each instance needs an enclosing StockReportHistoryBean.
	 */
	public class StockGoodsBean {
		public int itemId;
		public String itemName;
		public int baseUnitNum;
		public int packUnitNum;
	}

}
