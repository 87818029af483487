/*
 * Singleton callback taking a Button; its empty body leaves the button unchanged.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.Button

object CommitButtonInit : (Button) -> Unit {
    override fun invoke(button: Button) {

    }


}
