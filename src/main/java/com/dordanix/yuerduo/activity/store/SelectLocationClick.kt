/*
 * Click handler for the location field: it links the owner's picker to the activity through
 * LocationLink, then shows the picker.
 */
package com.dordanix.yuerduo.activity.store

import android.view.View

class SelectLocationClick(private val owner: SelectLocationFunction) : Function1<View?, Unit> {
    override fun invoke(v: View?) {
        this.owner.apply {
            activity.LocationLink(option)
            option.show()
        }
    }
}
