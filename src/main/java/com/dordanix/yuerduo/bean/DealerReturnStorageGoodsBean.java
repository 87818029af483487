/*
 * Describes one goods item stocked in a store for a dealer return, with its quantities in base and
 * packing units, its stock, its spec text and a selection flag.
 */
package com.dordanix.yuerduo.bean;

public class DealerReturnStorageGoodsBean extends BaseBean{
    public int storegoodsid;
    public int storeid;
    public String goodsname;//商品名称
    public int baseUnitNum;    //基本单位数量
    public int goodsType;
    public String baseUnit;        //基本单位
    public String packUnit;    //包装单位
    public int packUnitNum;    //包装单位数量
    public String stockStr;
    public int goodsid;
    public int stock;
    public String goodsSpecInfo;      //商品规格信息
    public String goodsSpec;
    public int packingNum;
    public double goodsTotalAmount;
    /**
     * Starts false, so items begin unselected.
     */
    public boolean checked=false;
}
