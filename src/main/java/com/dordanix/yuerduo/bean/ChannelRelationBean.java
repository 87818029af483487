package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 * A customer (channel / store / facility) with its location, visit state and invoice data.
 */
public class ChannelRelationBean extends CustomerBean {
    public String id;
    public int channelid;
    public int channelMemberID;
    public int storeId;
    public String bakname;
    public String channelCompanyName;
    public String channelTypeName;
    public String groupName;
    public String attrName;
    public String businessLicenceNumber;
    public String contactsName;
    public String contactsPhone;
    public String fixedTelephone;
    public String areaInfo;
    public String addressDetail;
    public String companyAddress;
    public String companyAddressDetail;
    public String attributions;
    public String attributionsName;
    public double lat;
    public double lon;
    public double range1;
    /** km; below 0 or Double.MAX_VALUE when there are no coordinates */
    public double distance = -1;
    public boolean isMatch;
    public boolean isUpload;
    public boolean hasStrategy;
    public boolean isVisiting;
    public boolean visitFinish;
    public int visitFinishState;
    public int visitBillState;
    public int visitNum;
    public long lastVisitTime;
    /** epoch ms as text */
    public String visitStartTime;
    public String visitEndTime;
    /** check report: 1 inspected */
    public int inspected;
    public VisitFrequencyInfo visitFrequencyInfo;
    /** 0 none, 1 personal account, 2 customer account */
    public int accountType;
    public boolean havePromotionPolicy;
    public String promotionPolicyStr;
    /** 1: must pay in full on delivery */
    public int payDelivery;
    public boolean needInvoice;
    /** "1" special invoice, otherwise plain */
    public String invoiceType;
    public String invoiceTitle;
    public String taxpayerNum;
    public String openingBank;
    public String bankAccount;
    public String invoiceTel;
    public String invoiceAddress;

    public String getAreaInfo() {
        return areaInfo;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public static class VisitFrequencyInfo implements Serializable {
        public int visitNum;
        /** 1 day, 2 week, 3 month, 4 quarter, 5 year */
        public int visitType;
        public int intervalNum;
        /** 1 minute, 2 hour, 3 day */
        public int intervalType;
        public int stayNum;
        public int stayType;

        public String getVisitTypeStr() {
            switch (visitType) {
                case 1: return "天";
                case 2: return "周";
                case 3: return "月";
                case 4: return "季";
                case 5: return "年";
                default: return "";
            }
        }

        public String getTimeTypeStr(int type) {
            switch (type) {
                case 1: return "分钟";
                case 2: return "小时";
                case 3: return "天";
                default: return "";
            }
        }
    }
}
