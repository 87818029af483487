/*
 * Data holder for one file entry: title, type ids and names, creator, time, a file string and an
 * attachmentList of AttachmentBean.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class CloudFileBean extends BaseBean {

		
	public int typeId;
	public String noticetitle;
	public String typeIdName;
	public String content;
	public int fileType;
	public String createTimeStr;
	public int sourcetype ;
	public String creator;
	public int id;
	public String fileTypeName ;
	public String filestr;
	public List<AttachmentBean> attachmentList;

}
