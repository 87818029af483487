/*
 * Return-goods voucher offer: title, a validity window as long timestamps, a single goods item,
 * usage limits and two goods lists, selectGoodsList and goodsList.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

/*
 *  @描述：    返货
 */
public class ReturnGoodsBean extends BaseBean {

    public String id;
    public List<CouponsGoodsBean> selectGoodsList;
    public String name;//标题
    public String message;//描述信息

    public long startTimeDate;
    public long endTimeDate;
    public String rang;
    public int goodsId;//单品id
    public String goodsName;//单品名称
    public String goodsUnit;//单品基础单位
    public boolean multipleUse;//0不可用，1可用
    public boolean available;//是否可领取
    public double limitAmount;//优惠券使用的最小金额
    public int limitGoodsNum;//优惠券不同商品数量上限(0为不限制)

    public List<CouponsGoodsBean> goodsList;//商品对象列表
    public int ticketType;// 代金券类型(1:返货,2:返现)


}
