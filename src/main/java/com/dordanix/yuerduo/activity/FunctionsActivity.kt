package com.dordanix.yuerduo.activity

import android.os.Bundle
import com.dordanix.yuerduo.bean.FunctionBean

/**
 * Opens the function handed in the "function" extra by the home screen's grid, through its route.
 */
class FunctionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getSerializableExtra("function") as FunctionBean).startActivity(this)
        finish()
    }
}
