// Stand-in for Anko (org.jetbrains.anko.sdk15.listeners): only the members this app calls.
package org.jetbrains.anko.sdk15.listeners

import android.view.MotionEvent
import android.view.View
import org.jetbrains.anko.onClick as ankoOnClick
import org.jetbrains.anko.onTouch as ankoOnTouch

fun View.onClick(l: (View?) -> Unit) = ankoOnClick(l)

fun View.onTouch(l: (View, MotionEvent) -> Boolean) = ankoOnTouch(l)
