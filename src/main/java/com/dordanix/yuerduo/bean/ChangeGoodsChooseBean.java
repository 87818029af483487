/*
 * One chosen goods line with units, price, quantity and total; the three private ids have no
 * accessors, so only reflection, such as Gson in toGson, reads them.
 */
package com.dordanix.yuerduo.bean;

public class ChangeGoodsChooseBean extends BaseBean {

	public String goodsId;
	public String goodsSubtitle;
	private int storeGoodsId;
	private int gsId;
	private int gcId;
	public String baseUnit;
	public String packingUnit;
	public boolean bag;
	public String unit;
	public double goodsPayPrice;
	public int goodsNum;
	public int specId;
	public String specName;
	public double goodsTotalAmount;
	public boolean specialPrice;

}
