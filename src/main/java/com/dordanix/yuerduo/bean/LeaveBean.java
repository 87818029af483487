/*
 * Holds one leave request: type, dates, day and hour counts, reason, state, revoke and edit flags,
 * the next approver, the approval flow and attachments.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * leaveTyp:1事假,2调休,3病假,4婚假,5产假,6丧假,7陪产假,8年假
 */

public class LeaveBean extends BaseBean implements Serializable {
    public int leaveDayNum;
    public String reason;
    /**
     * Creation time is a long, while the start and end dates are strings.
     */
    public long createTime;
    public String creatorName;
    public int leaveType;
    public String leaveTypeName;
    public int state;
    public String startDate;
    public String endDate;
    public int leaveHourNum;
    public boolean revocable;
    public boolean editable;
    public int examinePermissions; //审核权限(0:无权限,1:可以审核)
    public String id;

    public String nextActorId;
    public String nextActorName;
    public List<WorkFlowBean> workFlowList;
    public List<AttachmentBean> attachmentList;
}
