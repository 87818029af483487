/*
 * Groups a visit strategy, a visit record and a channel detail in one object.
 */
package com.dordanix.yuerduo.bean;

public class ChannelVisitDetailBean {

	 public VisitStrategyBean visitStrategy;
	 public VisitDataDetailBean visitRecord;
	 public ChannelRelationBean channelDetail;
}
