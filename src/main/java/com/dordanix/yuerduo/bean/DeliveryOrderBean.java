/*
 * Holds one delivery bill for an order: buyer, amounts, times as preformatted strings, channel and
 * address, the goods lines, and completion images and coordinates.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class DeliveryOrderBean extends BaseBean {

    public String id;
    public OrderBean order;
    public String orderId;
    public String buyerName;
    public int buyerType;
    public String buyerMobilePhone;
    public String distributionBillCode;
    public double freight;
    public int sumNum;
    public double sumAmount;
    public String addTimeStr;
    public String distributionTimeStr;
    public String orderState;
    public  String totalAmount;
    public String outStorageTimeStr;
    public String operationTimeStr;
    public int stateType;
    public String deliveryAddress;
    public ChannelRelationBean channel;
    public CustomerAddressBean address;
    /**
     * The goods lines of this delivery bill, stored as GoodsBean entries.
     */
    public List<GoodsBean> distributionInvoiceChilds;
    public int collection;
    public String mathStorageName;//送货仓库
    public String deliveryDoneImage;//交货完成图片
    public String memo;
    /**
     * Latitude and longitude are doubles here, while DefectReportBean keeps its coordinates as
     * strings.
     */
    public double lat;
    public double lon;
    public String imagesList;//配送完成图片信息
}
