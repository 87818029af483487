/*
 * One day in a schedule month: date string, working flag and its strategy.
 */
package com.dordanix.yuerduo.bean;

public class ScheduleMonthInfoBean{
		public boolean work;
		public String daystr;
		public ScheduleStrategyBean strategy;
	}
