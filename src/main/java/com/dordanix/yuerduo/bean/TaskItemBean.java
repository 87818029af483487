package com.dordanix.yuerduo.bean;

import java.io.Serializable;

/**
 *
 * TODO : 看板任务类型
 *
 */
public class TaskItemBean implements Serializable {
	public String id;
	public String name;
	/**
	 * The plan and complete counts are ints; the amounts are doubles.
	 */
	public int planNum;//计划数量
	public int completeNum;//完成数量
	public double planAmount;//计划金额
	public double completeAmount;//完成金额
}
