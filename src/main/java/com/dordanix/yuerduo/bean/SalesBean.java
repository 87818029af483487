/*
 * Per-goods sales record whose ids, units and quantities are all Strings. The separate sales and
 * stock report lists start empty rather than null, so they can be appended to right away.
 */
package com.dordanix.yuerduo.bean;

import java.util.ArrayList;
import java.util.List;

public class SalesBean extends BaseBean {
	public String goodsId;
	public String goodsName;
	public String goodsType;
	public String strategy;

	public String baseUnit;
	public String baseUnitNums;

	public String packageUnit;
	public String packageUnitNums;

	/** 销售量 */
	public List<SalesReportBean> salesReportList = new ArrayList<SalesReportBean>();

	/** 库存量 */
	public List<SalesReportBean> stockReportList = new ArrayList<SalesReportBean>();

	public String memo;
	public String type; // 0铺货 1销售
}
