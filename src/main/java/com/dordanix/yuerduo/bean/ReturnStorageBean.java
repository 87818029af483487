/*
 * Serializable stock-return bill with totals, buyer, delivery signer, merchant warehouse entry and
 * goods lines in childList. Two helpers map codes to Chinese labels. Numeric fields are boxed, so
 * any of them may be null.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class ReturnStorageBean implements Serializable {

    public String id;
    public String billCode;//退库单编号
    public String goodsDescription; //商品描述
    public Integer redFlushingType;//处理方式
    public Double totalAmount;//退库金额总计
    public Integer storeId;//商家id
    public Integer totalNum;//退库数量
    public Integer returnType;//退库方式
    public Integer returnPersonId;//买方编号
    public String returnPersonName;//买方名称
    public String returnPersonPhone;//买方电话
    public String operatorId;//配送员签收(操作人id)
    public String operatorName;//配送员签收(操作人名称)
    public String stockInTimeStr;//商家入库时间
    public Integer stockInStorageId;//商家入库仓库id
    public String stockInStorageName;
    public String addtimeStr;//创建时间
    public Integer billState;//单据状态(状态码：0-待确认，1-待配送，2-配送中，3-已签收，4-已退单，5-作废（APP端不可见），6-已配送完成(未签收)， 7-转唤醒, 20-配送失败)
    public String createrName;  //创建人
    public Integer createrId;//创建人id
    public List<GoodsBean> childList;  //对象列表

    /**
     * Only redFlushingType decides the label, and status is not read. A value of 1 gives 已冲红 and
     * any other value gives 已退库. A null redFlushingType throws NullPointerException on unboxing.
     */
    public String stateName(Integer status,Integer redFlushingType) {
        String wayStr="";
        switch (redFlushingType) {
            case 1 :
                wayStr="已冲红";
                break ;
            default:
                wayStr="已退库";
        }
        return wayStr;
    }

    /**
     * Maps a return-way code to its label; codes 1 to 6 and 99 are known, and for example 5 gives
     * 移库退库. Any other code returns an empty string, and null throws NullPointerException.
     */
    public String sendWay(Integer state) {
        String wayStr="";
        switch (state) {
            case 1:
                wayStr="车销退库" ;
                break ;
            case 2:
                wayStr="订单退库" ;
                break ;
            case 3:
                wayStr="调货退库" ;
                break ;
            case 4:
                wayStr="其他退库" ;
                break ;
            case 5:
                wayStr="移库退库" ;
                break ;
            case 6:
                wayStr="配送取消" ;
                break ;
            case 99:
                wayStr="冲红" ;
                break ;
        }
        return wayStr;
    }
}
