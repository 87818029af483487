/*
 * Common base for beans; toGson serialises the whole instance with Gson.
 */
package com.dordanix.yuerduo.bean;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;

public class BaseBean implements Serializable{

	/**
	 * class 转 gson字符串
	 */
	public String toGson() {
		// Stays null when Gson throws, so the caller gets null after the error is logged rather
		// than an exception.
		String json = null;
		try {
			Gson gson = new Gson();
			json = gson.toJson(this);
		} catch (Exception e) {
			Logger.e( "数据生成gson字符串失败");
		}
		return json;
	}
}
