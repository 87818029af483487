/*
 * Notification record with title, content, sender, attachments, type, organization, read flag and
 * counts. createTime, startDateStr and endDateStr are longs despite the Str suffix.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class MessageBean extends BaseBean {
    public int id;
    /**
     * 通知标题
     */
    public String noticetitle;
    /**
     * 通知内容
     */
    public String content;

    /**
     * 发送者
     */
    public String creator;
    /**
     * 创建时间
     */
    public String createTimeStr;
    /**
     * 附件列表
     */
    public List<AttachmentBean> attachmentList;
    /**
     * 通知类型
     */
    public int sourcetype;
    /**
     * 所属组织
     */
    public int org;

    public long createTime;

    public long startDateStr;

    public long endDateStr;

    /**
     * 是否已读
     */
    public int isread;
    /**
     * 消息总数
     */
    public int count;
    /**
     * Read count, kept beside the total held in count.
     */
    public int countReaded;
}
