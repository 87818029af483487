/*
 * One work report with its title, text, type and creator, its creation time as a string, and its
 * photo attachments.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class WorkReportBean extends BaseBean {
    public String title;
    public String createTime;//创建时间
    public String creator;
    public String content;
    public String photoMemo;
    public String type;
    public List<AttachmentBean> photoUrlList;
}
