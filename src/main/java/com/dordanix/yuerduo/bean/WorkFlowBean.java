package com.dordanix.yuerduo.bean;

/**
 * Description: 工作流程
 */
public class WorkFlowBean extends BaseBean {
    public long actTime;//审核时间
    public String actorName;//审核人
    public int memberId;
    public String message;//审批意见
    /**
     * Free text, and no fixed set of values is checked here.
     */
    public String operation;//审批动作，发起审批，提交，同意，驳回等
}
