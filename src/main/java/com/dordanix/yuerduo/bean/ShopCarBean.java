package com.dordanix.yuerduo.bean;

/*
 *  @描述：    获取购物车列表,用于订单编辑
 */
public class ShopCarBean extends BaseBean {
    /**
     * Several cart ids travel joined in one String.
     */
    public String cartIds;//购物车id列表
}
