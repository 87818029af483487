/*
 * Serializable payment-way entry holding an id, a name, a storeId and a string systemDefault
 * marker.
 */
package com.dordanix.yuerduo.bean;

import java.io.Serializable;

public class CollectionPaymentWay  implements Serializable{

	public int id;
	public String systemDefault;
	public String wayName;
	public String storeId;


}
