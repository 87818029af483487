package com.dordanix.yuerduo.bean;

import java.util.List;

/*
 *  @描述：    返现
 */
public class ReturnCashBean extends BaseBean {

    public String id;
    public List<CouponsGoodsBean> selectGoodsList;
    public String name;//标题
    public String message;//描述信息
    public long startTimeDate;
    public long endTimeDate;
    public double usePercent;//运营商承担比例
    public String rang;
    public boolean isSpecialPrice;//是否特价优惠
    public Integer goodsId;//单品id
    public String goodsName;//单品名称
    public String goodsUnit;//单品单位
    public double balance;//剩余
    public boolean multipleUse;//0不可用，1可用
    public boolean available;//是否可领取
    public double limitAmount;//优惠券使用的最小金额
    /**
     * 0 means no limit on distinct goods; as a boxed Integer it may also be null.
     */
    public Integer limitGoodsNum;//优惠券不同商品数量上限(0为不限制)
    public List<CouponsGoodsBean> goodsList;//商品对象列表
    public int cashType;//返现类型(1:按商品,2:按总金额)
}
