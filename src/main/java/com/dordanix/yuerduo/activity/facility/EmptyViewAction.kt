package com.dordanix.yuerduo.activity.facility

// Initializer that leaves the view unchanged.
@Suppress("IncorrectParentName")
internal object EmptyViewAction : kotlin.jvm.internal.Lambda<Unit>(1),
        (android.view.View) -> kotlin.Unit {
    /**
     * Does nothing with p1; as a singleton, one instance serves every caller.
     */
    override fun invoke(p1: android.view.View) {}
}
