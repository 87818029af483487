package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.bean.BaseBean

/** Reply of SEND_CODE_STORE: the key the server filed the sent SMS code under, sent back with CHECK_CODE_PHONE. */
class CertifyCodeBean(var codeKay: String = "") : BaseBean()
