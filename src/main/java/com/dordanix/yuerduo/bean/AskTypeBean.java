/*
 * Data holder naming one type, tied to a store by storeId.
 */
package com.dordanix.yuerduo.bean;

public class AskTypeBean extends BaseBean {

	public int id;
	public int storeId;
	public String typeName;

}
