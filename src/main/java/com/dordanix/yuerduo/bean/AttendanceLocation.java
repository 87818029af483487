/*
 * Named place with an address; coordinates are kept as strings, so numeric use needs parsing.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class AttendanceLocation extends BaseBean implements Serializable {

	public Integer id;
	public String name;
	public String address;
	public String longitude;// 经度
	public String latitude ;//纬度

}
