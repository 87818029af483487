package com.dordanix.yuerduo.fragment.contacts

import java.io.Serializable

/** A staff member in the contacts list; sortLetters holds the uppercase spelling it is sorted and indexed by. */
class SortModel : Serializable {
    var staffId: Int? = null
    var staffName: String = ""
    var sortLetters: String? = null
}
