/*
 * Holds one travel request: its dates, places, traffic type, reason and creator, the approver now
 * acting, and flags for whether it may still be edited or withdrawn. It also carries its
 * attachments and the steps of its approval flow.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class TravelBean extends BaseBean {

    public int id;
    public int state;//状态
    public String startDate;//开始时间
    public String endDate;//结束时间
    public String reason;//事由
    public long createTime;
    public String creatorName; //创建人
    public int trafficType;//交通类型
    public String trafficTypeName;
    public String startPlace;
    public String endPlace;
    public String nextActorName;//当前正在审核的用户
    public String nextActorId;
    public int examinePermissions;//审批权限
    public boolean editable;//可修改
    public boolean revocable;//可撤回


    public List<AttachmentBean> attachmentList;
    public List<WorkFlowBean> workFlowList;

}
