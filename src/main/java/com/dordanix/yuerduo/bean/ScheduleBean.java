/*
 * Monthly staff schedule: day entries, today's date string, and record and authority flags.
 */
package com.dordanix.yuerduo.bean;

import java.util.List;

/**
 * TODO : 员工排班对象
 * 
 */
public class ScheduleBean{
	public List<ScheduleMonthInfoBean> monthInfo;
	
	public String todayStr;
	
	public boolean hasRecord;
	
	public boolean hasAuthority;
}
