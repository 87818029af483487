/*
 * Holds one saved inspection record for a channel: a list of subjects, each with inspected goods
 * and inspected items, and each line carries standards, reported data, three cut amounts and a
 * reachStandard value. A subject holds its goods and item lists both as typed lists and as string
 * fields.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class CheckReportRecordBean extends BaseBean {
    public int id;
    public String addTimeStr;
    public int channelId;
    public String channelName;
    public List<SubjectItem> subjectList;

    /**
     * One subject: phone number, image strings for the subject and its goods, an overdueGoods
     * count and its two inspection lists.
     */
    public static class SubjectItem implements Serializable {
        public int overdueGoods;
        public int subjectType;
        public int subjectId;
        public String subjectName;
        public String phonenum;
        public String images;
        public String imagesGoods;

        public int reachStandard;
        public List<InspectionGoods> inspectionGoodsList;
        public List<InspectionItem> inspectionItemList;
        public String inspectionGoodsListStr;
        public String inspectionItemListStr;
    }

    /**
     * Item line whose reportData is a String, unlike InspectionGoods, where reportData is an int;
     * both also carry reportDataStr.
     */
    public static class InspectionItem implements Serializable {
        public int inspectionType;
        public int itemId;
        /**
         * 1 launchBar
         * 2 borderlessBar
         * 3 posterBeautify
         * 4 electricPoster
         * 5 others
         * 6 wrongBar
         * 7 electricPosterWrong
         */
        public String itemName;
        public int symbol1;
        public int symbol2;
        public String standard;
        public String standard2;
        public String reportData;
        public double tallyClerkCut;
        public double promoterCut;
        public double responsibilityCut;

        public int reachStandard;
        public String reportDataStr;

    }

    /**
     * Goods line keyed by goodsId, with tallyClerkCut, promoterCut and responsibilityCut as
     * doubles, as in InspectionItem.
     */
    public static class InspectionGoods implements Serializable {
        public int goodsId;
        public String goodsName;
        public String goodsUnit;
        public int symbol1;
        public int symbol2;
        public String standard;
        public String standard2;
        public int reportData;
        public int inspectionType;
        public double tallyClerkCut;
        public double promoterCut;
        public double responsibilityCut;

        public int reachStandard;
        public String reportDataStr;

    }

    /**
     * Wraps a single image path.
     */
    public static class ImageItem implements Serializable {
        public String path;
    }


}
