package com.dordanix.yuerduo.bean;

import java.util.List;

public class CombinedOrderBean extends BaseBean {

	/**
	 * id is a String while orderId is an int. They are separate fields.
	 */
	public String id;//id
	public int stateType;// 数量的展示方式： 0：展示商品总件数， 1：展示下单件数，2：展示出货件数
	public String orderSn;//订单编号
	public String addTimeStr;//创建时间
	public double freight;//配送费用
	public int freightId;
	public int sumGoodsNum;//总数量
	/**
	 * 0 means "all" and is a filter value, not an order state.
	 */
	public int orderState;// 总状态 0:全部 1新订单， 2待发货，3，配送，4已完成，5已关闭
	/**
	 * Declared as a String although its codes are 0 and 1, so compare it as text.
	 */
	public String reversion;//商品备好状态 0：未备好，1已备好  有一个未备好，则商品备好状态为未备好
	public int createrId;//代客下单用户id
	public String createrName;//代客下单人名字
	public int orderId;//订单id
	public int buyerType;//顾客类型1门店，2个人
	public int buyerId;//顾客id
	public String buyerName;//顾客名字
	public String buyerMobilePhone;//顾客电话
	public int baseUnitGoodsNum;//主交易以基本单位出货件数
	public int packingUnitGoodsNum;//主交易以包装单位出货件数
	public double totalAmount;//合单完成后的实际总价
	/**
	 * 0 means not subsidised and 1 means subsidised. allowanceFreightState below is a separate
	 * field.
	 */
	public int allowanceFreight;//是否补贴运费 0：未补贴 ，1，已补贴
	public int allowanceFreightState;
	public int freightState;//运费优惠状态 0：未升级 ，1、已升级
	public int whetherPrint;//是否打印单据 0：未打印，1， 已打印
	public String deliveryAddress;//送货地址
	public int whetherLocation;//是否定位 0：未定位 ，1：已定位
	/**
	 * -1 marks a deleted application, and 0 again means "all".
	 */
	public int deliveryApplicationState;//0 全部 -1：已删除 1：待审挂 2：待审通 3：撤回
	public List<GoodsBean> distributionInvoiceChilds;//子交易详情
	public int selfDeliveryGoodsNum;
	public int selfDeliveryNum;//自配送有货 包括告警与无告警
	public int selfDeliveryNotForSaleNum;//自配送停售
	public int deliveryGoodsNum;
	public int deliveryNotForSaleNum;
	public int dealerDeliveryGoodsNum;//代与代理发货
	public int dealerDeliveryNotForSaleNum;//代与代理停售
	public int dealerDeliveryNum;//代与代理发货 包括告警与无告警
	public String distributionBillCode;//主交易配送订单编号
	public String mathStorageName;// 主交易配送仓库名称
	/**
	 * false means at least one item was not matched in any warehouse.
	 */
	public boolean withOr;// 多仓匹配商品 true ，false ,false 则是未全部匹配到存在商品缺货
	public int sumBaseUnitGoodsNum;//商品个数 以基本单位出货
	public int sumPackingUnitGoodsNum;//商品个数 以包装单位出货
	public int sumNotForSaleNum;//商品个数 停售
	public int sumBaseUnitNotSaleGoodsNum;//商品个数 停售
	public int sumPackingUnitNotSaleGoodsNum;//商品个数 停售
	public int storeId;


}
