/*
 * Serializable outbound stock bill with totals, creator, delivery person, goods lines, source
 * order ids, and lading and area details. Two helpers turn a source code or state code into its
 * Chinese label. Most numeric fields are boxed and may be null, but totalNum is a primitive int.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

/*
 *  @描述：    出库单
 */
public class StorageOutboundInvoiceBean implements Serializable {
    public String id;
    public String billCode;
    public int totalNum;//合计数量
    public Double totalAmount;//合计金额
    public Integer createrId; //创建人id
    public Integer state;//状态
    public String createrName;//创建人名称
    public String addTimeStr; //创建时间

    public String billTimeStr;//出库时间
    public Integer storeId; //渠道id
    public Integer deliveryPersonId;//配送员id
    public String deliveryPerson;//配送员名称
    public String deliveryPersonPhone; //配送员电话号码
    public List<GoodsBean> goodsList;//商品列表
    public String storageName;//商家仓库
    public Integer type;// 来源(1-app,2-订单)
    public String goodsDescription; //商品描述
    public Double salesTotalAmount;//从订单带来的货品总金额(含折扣),其他来源由数据库计算
    public List<Integer> orderIds;//需生成出库单的订单id列表
    public Integer deliveryType;//配送方式(0:渠道配送,5:车销)
    public String storageIds; // 出库单包含的仓库id拼接
    public String storageManager; // 保管兵员
    public String orderIdStr; // 订单id拼接
    public String ladingBillCode;//提货单号(APP硬件提货作业)
    public String ladingId;//提货单id
    public String ladingUnit;//提货单位

    public List<Integer> deliveryareaIds;//配送区域id.可以多个,[1,2,3]
    public Integer deliveryAreaId;//调出区域id
    public String  deliveryAreaName;//调出区域名称
    public Integer distributionType;//-1:区域派车,0:营维派车 (发车单类型,营维和区域的使用一样,区域刚开始就取这两个枚举)
    public String memo;//备注
    private Integer goodsType;//种类:货品种类,目前只可以是同一种种类(0普通,1特价)

    /**
     * Maps a source code to its label; only 2, 3, 5, 6 and 10 are known, and for example 6 gives
     * 调货出库. Any other code returns an empty string, and a null argument throws
     * NullPointerException on unboxing.
     */
    public String  sendWay(Integer state){
        String wayStr="";
        switch (state){
            case 2:
                wayStr="订单出库";
                break;
            case 3:
                wayStr="订单自提";
                break;
            case 5:
                wayStr="车销出库";
                break;
            case 6:
                wayStr="调货出库";
                break;
            case 10:
                wayStr="其他出库";
                break;

        }
        return wayStr;
    }

    /**
     * Maps 1, 2 and 3 to 未出库, 已出库 and 已取消. Other codes return an empty string, and null throws
     * NullPointerException.
     */
    public String stateName(Integer state){
        String stateStr = "";

        switch (state){
            case 1:
                stateStr = "未出库";
                break;
            case 2:
                stateStr="已出库";
                break;
            case 3:
                stateStr="已取消";
                break;
        }
        return stateStr;
    }

}
