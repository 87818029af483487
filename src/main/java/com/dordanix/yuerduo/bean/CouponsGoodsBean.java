/*
 * Data holder for one coupon goods line: name, image, price, spec and quantities, with checked and
 * bag flags.
 */
package com.dordanix.yuerduo.bean;

public class CouponsGoodsBean extends BaseBean {

	public String id;
	public String goodsName; //商品名称
	public String goodsImage; //商品图片
	public int	goodsSelectMaxNum; //商品可选最大数量
	public int goodsNum;
	public String unit;
	public double goodsPrice;
	public String goodsSpec;
	public int counts;
	public boolean checked;
	public boolean bag;
	public int reNum;
	
}
