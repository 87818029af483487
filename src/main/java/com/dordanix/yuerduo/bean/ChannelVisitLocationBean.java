/*
 * Serializable record of one tracked period for a staff member: status codes, time strings,
 * duration, distance, a completeFlag and the TrackBean points in positionList.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;
import java.util.List;

public class ChannelVisitLocationBean implements Serializable {

	 public String areaName;
	 public Integer dataType ;//访问状态  0访问中，1访问结束
	 public Integer locationType ;//轨迹状态   0更新位置，1定位失败，2开始轨迹，3结束轨迹，4手机状态（60分钟未更新位置），5行走状态，6上班，7下班
	 public Integer storeId ;
	 public Integer duration ;//时长（秒）
	 /**
	  * A primitive, so it defaults to 0 where the Integer fields default to null.
	  */
	 public double distance  ;
	 public String staffId ;
	 public Integer index ;//	 唯一值(拼的)
	 public String endTimeStr ;//	 客户端结束时间，保持与页面一致
	 public String staffName ;//员工名称
	 public String startTimeStr  ;//客户端开始时间，保持与页面一致
	 public String staffMemberId  ;//员工会员ID
	 public boolean completeFlag  ;
	 public List<TrackBean> positionList  ;
}
