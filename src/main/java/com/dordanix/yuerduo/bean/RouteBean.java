/*
 * Serializable route summary: a nested LatLonBean list, total distance in metres and total
 * duration in seconds (both as Strings), and TrackBean positions.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class RouteBean implements Serializable {
	// {"status":0,"routes":[{"distance":983,"duration":143},{"distance":983,"duration":143},{"distance":1154,"duration":124},{"distance":1154,"duration":124},{"distance":1154,"duration":124}]}

	/**
	 * 各个地点之间的距离和时长
	 */
	public List<List<LatLonBean>> tables;

	/**
	 * 距离总和,单位:米
	 */
	public String mail;
	
	/**
	 * 时间总和,单位:秒
	 */
	public String duration;
	
	/**
	 * 位置信息
	 */
	public List<TrackBean> positions;
}
