/*
 * Pairs a task's id and name with a numeric plan value, and can be serialized.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class TransferOrderBean extends BaseBean {
    public int id;
    public String billCode;
    public int status;
    public String outCustomerName;
    public double totalAmountOut;
    public String inCustomerName;
    public double totalAmountIn;
    public String addtimeStr;
    public String operatorName;//调拨员
    public String createrName;//制单人

    public List<GoodsBean> childList;



    /**
     * Maps status codes 1 to 6 to their labels, and any other code returns an empty string. It
     * reads only its argument, not the status field, so callers must pass the status in. A null
     * argument throws when the switch unboxes it.
     */
    public String getStateStr(Integer state) {
        String wayStr = "";
        switch (state) {
            case 1:
                wayStr = "待审核";
                break;
            case 2:
                wayStr = "待确认";
                break;
            case 3:
                wayStr = "已确认";
                break;
            case 4:
                wayStr = "已取消";
                break;
            case 5:
                wayStr = "已驳回";
                break;
            case 6:
                wayStr = "已冲红";
                break;
        }
        return wayStr;
    }

}
