package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * A goods line of the dealer's warehouse, as picked for a send order.
 */
public class DealerGoodsBean extends BaseBean {
    public long goodsId;
    public String goodsName;
    public String goodsImage;
    /** 2: counted in base units only */
    public int goodsType;
    public int count;
    public int goodsNum;
    public double goodsPrice;
    public double goodsStorePrice;
    public double goodsSpecialPrice;
    public double goodsAmount;
    public boolean specialPrice;
    public boolean specialStorage;
    public boolean bag;
    public List<DealerGoodsBean> giftGoodsList;
    public boolean havePromotionPolicy;
    public String promotionPolicyStr;
    public boolean hidePrice;
    public boolean lack;
    public boolean checked;
    public int numRremaining;
    public String currenctUnit;
    public String expirationDate;
    public String packingUnit;
    public String baseUnit;
    /** base units per pack */
    public int packingNum;
    public int packingUnitGoodsNum;
    public int baseUnitGoodsNum;

    /** Same goods, so a cart that came back through an intent still matches. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DealerGoodsBean && ((DealerGoodsBean) o).goodsId == goodsId;
    }

    @Override
    public int hashCode() {
        return (int) goodsId;
    }
}
