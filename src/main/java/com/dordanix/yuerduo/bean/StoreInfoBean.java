package com.dordanix.yuerduo.bean;

/**
 * 商家基本信息
 */
public class StoreInfoBean extends BaseBean {
	public String companyName; //商家简称
	public String fullCompanyName; //商家全称
	public String address; //商家地址
	public String province; //省
	public String city; //市
	public String district; //区(县)
	/**
	 * lat and lon are Strings and need parsing before they can be used as coordinates.
	 */
	public String lat; //位置
	public String lon; //位置
	public int channelId; //该员工所属渠道ID(商家ID)
    public boolean exist;
}
