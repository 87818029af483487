/*
 * Plain data holder for one bill record, holding codes, applicant details, counts and state, with
 * no logic beyond BaseBean's toGson.
 */
package com.dordanix.yuerduo.bean;

public class ApplicationGoodsOfLadingBean extends BaseBean {

	public String id;
	public String billCode;
	public String addTimeStr;
	public int applicantMemberId;
	public int appobjType;
	public String applicantName;
	public int applicantStaffId;
	public int billType;
	public int state;
	public int goodsNum;
	public int channelNum;
	public String applicantStaffPhone;
}
