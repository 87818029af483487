package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * A goods line of a special-price order: the price paid (goodsPayPrice) is set per line.
 */
public class GoodsSpecialBean extends BaseBean {
    public long goodsId;
    public String goodsName;
    public String goodsImage;
    public String description;
    public String specInfo;
    public int count;
    public int goodsNum;
    public String currenctUnit;
    public String unit;
    public double goodsPayPrice;
    public double goodsAmount;
    public double goodsOriginalPrice;
    public double goodsStorePrice;
    public double goodsSpecialPrice;
    public boolean specialPrice;
    public boolean specialStorage;
    public boolean bag;
    public List<GoodsSpecialBean> giftGoodsList;
    public boolean havePromotionPolicy;
    public String promotionPolicyStr;
    public boolean hidePrice;
    public boolean lack;
    public boolean checked;
    public int numRremaining;
    public String expirationDate;

    /** Same goods, so a cart that came back through an intent still matches. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GoodsSpecialBean && ((GoodsSpecialBean) o).goodsId == goodsId;
    }

    @Override
    public int hashCode() {
        return (int) goodsId;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setSpecInfo(String specInfo) {
        this.specInfo = specInfo;
    }
}
