/*
 * Data holder for one ask record: text, state, current actor, edit and revoke flags, plus nested
 * lists of workflow steps and attachments.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class AskBean extends BaseBean {

	public String title;
	public int id;
	public String content;
	public long createTime;
	public int state;
	public int instructionType;
	public int nextActorId;
	public String nextActorName;
	public String instructionTypeName;
	public String creatorName;
	public boolean editable;
	public boolean revocable;
	public int examinePermissions;
	public List<WorkFlowBean> workFlowList;
	public List<AttachmentBean> attachmentList;

}
