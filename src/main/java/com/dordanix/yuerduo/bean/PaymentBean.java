/*
 * Serializable payment record linking a channel relation and a collection payment way, with
 * amounts and receipt details. payinState is kept as a String code, not a number.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/*
 *  @描述：    付款Bean
 */
public class PaymentBean implements Serializable {
    public ChannelRelationBean channelRelation;
    public String collectionTimeStr;
    public String staffName;
    public String channelName;
    public String id;
    public int paymentType;//付款类型，1储值，2签收，3销库
    public double totalMoney;//本次到账
    public String collectionSn;//收款编号
    public CollectionPaymentWay collectionPaymentWay;//收款方式
    public String receiptMethod;//收款方式名称
    public double receiptAmount;//收款金额
    public String receiptMemo;//收款备注
    public String payinState;//APP判断状态， 1为成功，2审核中，3驳回
}
