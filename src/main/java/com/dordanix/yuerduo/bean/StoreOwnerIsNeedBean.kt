package com.dordanix.yuerduo.bean

/**
 *  "code": 200,
"message": "success",
"data": {
"collectOwner": 1
}
 */
class StoreOwnerIsNeedBean(

    var collectOwner: Int = 1
) : BaseBean()
