package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * @Description :工单审核
 */
public class MaintainWorkApproveBean extends BaseBean {
    /**
     * Boxed Integer fields stay null when unset, while the double and boolean fields below default
     * to 0.0 and false.
     */
    public Integer approvalId;//id

    public String billCode;//派单编号

    public Integer sourceId;//来源（APP：1，WEB：2）

    public String sourceName;//来源名称

    public Integer constructionUnitId;//施工单位Id

    public String constructionUnitName;//施工单位名称

    public String projectName;//工程名称

    public Integer isPrint;

    public Integer staffId;//兵员id

    public String staffName;//兵员名称


    public Integer deptId;//部门id

    public String deptName;//部门名称

    public String filestr;//附件的字符串

    public String projectExplain;//施工说明

    public List<AttachmentBean> attachmentList;//附件列表

    /**
     * Uses the codes 1 agree, 2 reject, 3 transfer; state takes the same codes.
     */
    public Integer approvalOperation;//审批操作 审批标识（1：同意，2：驳回，3：转交）

    public Integer state;//审批操作 审批标识（1：同意，2：驳回，3：转交）

    public String approvalMemo;//审批备注

    public boolean queryHistory;//查询审批历史 true：查询

    public boolean queryOnlyHistory;//查询审批历史 true：只查询审核历史

    public Integer isLastApproval;//是否为最后一级审批 0：不是，1：是

    /**
     * As doubles, costStart and costEnd read 0.0 when unset, so an absent bound looks like a zero
     * bound.
     */
    public double costStart;//开始费用

    public double costEnd;//结束费用

    public double projectCost;//现场会勘 返回的字段，计算的艺龙宝费用

    public String addTimeStr;//操作时间 精确到天

    public String queryTimeStart;//开始时间

    public String queryTimeEnd;//结束时间

    public Integer addUserId;//操作人

    public String addUserName;//操作人

    public Integer approvalLevel;//当前审批级别

    public Integer userRoleId;//当前审批角色

    public String userRoleName;//当前审批角色名称

    public String historyApproval;//当历史审批记录

    /**
     * keyStr and numberPositionStr each pack several values into one String.
     */
    public String keyStr;//流程id拼接

    public String numberPositionStr;//位置号拼接

    public Integer storeId;//渠道id

    public Integer id;//id

}
