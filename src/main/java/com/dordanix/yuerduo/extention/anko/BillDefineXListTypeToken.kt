/*
 * Gson type token that captures List<BillDefineX> for deserializing a JSON array.
 */
package com.dordanix.yuerduo.extention.anko

import com.google.gson.reflect.TypeToken

class BillDefineXListTypeToken : TypeToken<List<BillDefineX>>() {
}
