/*
 * Serializable monthly task summary with plan and completion counts and amounts, itemized in
 * detail.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class TaskBean implements Serializable {
	public boolean success;
	public String month;
	public String desc;
	
	public int planNum;//计划数量
	public int completeNum;//完成数量
	public double planAmount;//计划金额
	public double completeAmount;//完成金额

	public List<TaskItemBean> detail;
}
