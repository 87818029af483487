package com.dordanix.yuerduo.activity.store

import org.jetbrains.anko.AnkoContext

// What the store form's row handlers (…Init, …Lambda) reach: the form's Anko context and its UI.
class StoreViewLambda(val context: AnkoContext<StoreAddInfoActivity>, val ui: StoreAddInfoActivity.TestActivityUI)

class CreateViewLambda(val ankoContext: AnkoContext<StoreAddInfoActivity>, val testActivityUI: StoreAddInfoActivity.TestActivityUI)

internal val StoreAddInfoActivity.TestActivityUI.activity get() = getActivity()
