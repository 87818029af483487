/*
 * Holds one goods-return bill with its channel, warehouse, totals, type, state and the returned
 * goods lines, plus who returned it.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class DeliveryReturnGoodsBean extends BaseBean {
    /**
     * 渠道id
     */
    public int channelId;
    /**
     * 渠道名称
     */
    public String channelName;
    /**
     * 退货仓库
     */
    public String storageName;
    /**
     * 红冲类型(1,普通;2:拒收)
     */
    public int redFlushingType;
    /**
     * 总数量
     */
    public int totalNum;
    /**
     * 总金额
     */
    public double totalAmount;

    public int changePersonType;

    public int changeType;
    /**
     * 单据状态(0:预生成,1:数据已提交到退货审核节点)
     */
    public int billState;
    /**
     * id
     */
    public String id;
    /**
     * 单据编号
     */
    public String billCode;
    /**
     * 退货商品明细
     */
    public List<GoodsBean> childList;
    public String storageId;
    public String createrName;
    public String goodsDescription;
    public String addtimeStr;
    public String channelContact;
    public String operatorName;
    public String storeId;

    public String returnPersonName;
    public String returnPersonPhone;
    /**
     * Unlike the other fields it is private and has no accessor in this class, so only this class
     * or reflection can read or set it.
     */
    private Integer returnPersonType;//代表渠道，或者代表 自驾车

    //21 含义是 投诉退货或是盘点退货

    public Integer returnType; //目前相同自驾车退货的时候会用到

    // 此时代表自驾车退货id
}
