/*
 * Serializable holder of staff, department and request fields; it does not extend BaseBean, so
 * toGson is unavailable.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class ApproverBean implements Serializable {
	public String sortLetters;

	/**
	 * sortLetters alone has accessors; every other field is public and read directly.
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Integer fields stay null when no value was set, unlike int fields.
	 */
	public Integer id;
	public Integer storeId;
	public String createrName;
	public Integer createrId;
	public String leaveDays;
	public String staffName;
	public String sellerGroupName;
	public Integer sellerGroupId;
	public String staffNameSS;
	public String travelDays;
	public Integer staffId;
	public String instructionType;
	public String passPower;
	public String memo;
	public String tel;
	public String travelType;

	public Integer deptId;
	public Integer staffMemberId;
	public Integer sex;
	public String deptName;
	public String deptStr;
}
