/*
 * Sales area option with an int id and a name.
 */
package com.dordanix.yuerduo.bean;

/*
 * 销售区域
 */
public class SalesAreaBean extends BaseBean {
	public int id;
	public String name;
}
