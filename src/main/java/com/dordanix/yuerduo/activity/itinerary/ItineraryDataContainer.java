/*
 * Read-only contract: implementers hand out two string lists, the pending records and the months
 * that contain them.
 */
package com.dordanix.yuerduo.activity.itinerary;

import java.util.List;

public interface ItineraryDataContainer {
	/**
	 * 该客户存在未上传的行程记录
	 */
	public List<String> getUnUploadList();

	/**
	 * 存在未上传行程记录的月份
	 */
	public List<String> getMonthList();
}
