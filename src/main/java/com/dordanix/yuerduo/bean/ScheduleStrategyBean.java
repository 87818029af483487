/*
 * Attendance strategy for up to two shifts, each with a sign window and working and closing times.
 * It also holds late and leave allowances, photo and destination flags, builder info, store and
 * errorRange.
 */
package com.dordanix.yuerduo.bean;

public class ScheduleStrategyBean {
		public Integer id;
		public String signStart;
		public String signEnd;
		public String workingTime;
		public String closingTime;
		public String signStart2;
		public String signEnd2;
		public String workingTime2;
		public String closingTime2;
		public Integer workingSystem;//工作制度(1:单休  2:双休 3:大小周)
		public boolean canLate;
		public boolean canLeave;
	    public String maxLateTime;
	    public String maxLeaveTime;
	    public String maxIntervalTime;
	    public Integer lateTimeType;
	    public Integer leaveTimeType;
	    public String workingHours;
	    public Integer photoNumber;
	    public boolean photograph;
	    public boolean destination;
	    /**
	     * buildDate is a long, while the other times here are Strings.
	     */
	    public long buildDate ;
	    public String builder;
	    public String policyName;
		public Integer storeId;
		public Integer errorRange;

	}
