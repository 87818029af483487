/*
 * Event that carries a function name and a type, which defaults to "-1".
 */
package com.dordanix.yuerduo.activity.main

class RefreshNumberEvent(val functionName: String, val type: String = "-1") {

}
