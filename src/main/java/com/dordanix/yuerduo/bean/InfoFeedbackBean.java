/*
 * Carries one information feedback entry: type, title, content, where and by whom it was made,
 * coordinates and attached photos.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

public class InfoFeedbackBean extends BaseBean {
    public String type;
    public String title;
    public String content;
    public String locationDetails;
    public String photoMemo;
    public String creator;
    public String createTime;
    public double lat;
    public double lon;
    public List<AttachmentBean> photoUrlList;
}
