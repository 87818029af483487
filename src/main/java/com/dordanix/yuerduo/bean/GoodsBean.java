package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * A goods line: catalogue item, cart line or order line (also gifts in giftGoodsList).
 */
public class GoodsBean extends BaseBean {
    public long goodsId;
    public long seId;
    public long gsId;
    public String goodsName;
    public String goodsSubtitle;
    public String goodsImage;
    public String goodsCompany;
    public String description;
    public String specInfo;
    public String goodsSpecInfo;
    /** "1" counts as a large item */
    public String goodsType;
    public int count;
    public int goodsNum;
    public int realNum;
    public int num;
    public double totalPrice;
    public double goodsTotalAmount;
    public double goodsAmount;
    public String currenctUnit;
    public String currentUnit;
    public String unit;
    public double price;
    public double goodsPrice;
    public double goodsPayPrice;
    public double goodsOriginalPrice;
    public double goodsStorePrice;
    public double goodsSpecialPrice;
    public double goodsPackingUnitPrice;
    public double goodsBaseUnitPrice;
    public double inPrice;
    public double outPrice;
    public boolean specialPrice;
    public boolean specialStorage;
    public boolean bag;
    public List<GoodsBean> giftGoodsList;
    public boolean havePromotionPolicy;
    public String promotionPolicyStr;
    public boolean hidePrice;
    public boolean lack;
    public boolean checked;
    public int numRremaining;
    public String expirationDate;
    /** batch */
    public String goodsManufacureTime;
    public int packUnitNum;
    public int baseUnitNum;
    public int packingUnitNum;
    public int packingNum;
    public String packingUnit;
    public String baseUnit;
    public int packingUnitGoodsNum;
    public int baseUnitGoodsNum;

    /** Same goods (and stock line), so a cart that came back through an intent still matches. */
    @Override
    public boolean equals(Object o) {
        return o instanceof GoodsBean && ((GoodsBean) o).goodsId == goodsId && ((GoodsBean) o).gsId == gsId;
    }

    @Override
    public int hashCode() {
        return (int) (goodsId * 31 + gsId);
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public double getGoodsStorePrice() {
        return goodsStorePrice;
    }
}
