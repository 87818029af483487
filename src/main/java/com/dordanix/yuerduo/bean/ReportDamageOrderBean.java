/*
 * Damage report order with header fields (company, customer, totals, creator, status) and the
 * reported goods in childList. getStateStr turns a status code into its Chinese label.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

/*
 *  @描述：    破损上报单
 */
public class ReportDamageOrderBean extends BaseBean {
    public int  id;
    public int  gsId;//公司id
    public String billCode;//单据编号
    public String goodsName; //货品名称
    public int status;//状态
    public int customerId;//客户id
    public String customerName;//客户名称
    public int totalNumber;//总计报损数量
    public String createrName;  //创建人
    public String operatorName;//商家确认兵员
    public double totalAmount;  //总计报损金额
    public String addtimeStr;//创建时间
    public String statusStr;//状态名称
    public List<GoodsBean> childList;//对象列表
    public int mid;
    public int customerType;//客户类型
    public int goodsId;
    /**
     * Reads the argument, not the status field. Codes 1 to 6 map to labels; for example, 3 gives
     * 已确认. Any other code returns an empty string, and a null argument throws NullPointerException
     * when it is unboxed for the switch.
     */
    public String getStateStr(Integer status){
        String wayStr="";
        switch (status){
            case 1:
                wayStr="待审核";
                break;
            case 2:
                wayStr="待确认";
                break;
            case 3:
                wayStr="已确认";
                break;
            case 4:
                wayStr="已取消";
                break;
            case 5:
                wayStr="已驳回";
                break;
            case 6:
                wayStr="已冲红";
                break;
        }

        return wayStr;
    }
}
