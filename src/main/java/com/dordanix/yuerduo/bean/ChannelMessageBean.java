package com.dordanix.yuerduo.bean;

public class ChannelMessageBean extends BaseBean {
	 /**
	  * The capitalised name is the JSON key, and Gson matches it exactly, so keep the case.
	  */
	 public  int SMemberId;//平台会员id（若此条消息状态为未读，点击此条消息“标记阅读”按钮后，需要传入此字段）
	 public  int countReaded;//消息会员已读数量
	 public String createTimeStr;//消息创建时间
	 public  String noticeTitle ;//消息标题
	 public String creator ;//消息创建人名称
	 public  int org;//是否为机构消息 0导购自己 1机构
	 public int isread;//该消息是否已读  0未读 1已读（用于客户端左侧数字的显示）
	 public  int count;//消息会员数量
	 public  long createTime;//消息创建时间
	 public  int id;//消息id
	 public String content ;//消息内容

}
