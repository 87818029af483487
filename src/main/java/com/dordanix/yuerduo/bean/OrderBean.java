package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * An order with its goods, gifts, discounts, coupons and invoice data.
 */
public class OrderBean extends BaseBean {
    public String orderId;
    public String orderSn;
    /** date text ("yyyy-MM-dd ...") or epoch milliseconds as digits */
    public String addTime;
    public String stateName;
    public int stateId;
    public int orderState;
    public int type;
    public String channelName;
    public String secPaymentWay;
    /** a summary row of a list, not an order */
    public boolean total;
    public int normalGoodsNum;
    public int noSaleGoodsNum;
    public double totalAmount;
    public double orderAmount;
    public double goodsAmount;
    public double actualAmount;
    public double orderPaid;
    public Double pendingAmount;
    public double reliefAmount;
    public double rebateGoodsAmount;
    public Double promoPrice;
    public Double cashCouponAmount;
    public Double rebateAmount;
    public List<GoodsBean> orderGoodsList;
    public List<GoodsBean> giftList;
    public List<GoodsBean> rebateGoodsList;
    public List<CouponsGoodsBean> returnGoodsList;
    public List<DiscountInfo> discountList;
    public List<OperationItemBean> operationItemList;
    public boolean checked;
    public boolean hidePrice;
    public boolean cancelable;
    public boolean needInvoice;
    public String invoiceType;
    public String invoiceTitle;
    public String taxpayerNum;
    public String openingBank;
    public String bankAccount;
    public String invoiceTel;
    public String invoiceAddress;
    public CustomerAddressBean address;
    public int priority;
    public String shipper;
    public String shipperPhone;
    public String memo;
    public String remarks;
    public boolean hasCash;
    public String cashName;
    public boolean hasExchange;
    public String exchangeName;
    public String deliveryDoneImg;
    public String antiCounterfeitingCode;
    public String belongDealerPhone;
    /** comma-separated */
    public String responsibilityStaffPhones;

    public int getOrderState() {
        return orderState;
    }

    public String getBelongDealerPhone() {
        return belongDealerPhone;
    }

    public String getResponsibilityStaffPhones() {
        return responsibilityStaffPhones;
    }

    public static class DiscountInfo extends BaseBean {
        public String label;
        public Double value;
    }
}
