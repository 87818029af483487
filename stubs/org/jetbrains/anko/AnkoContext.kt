// Stand-in for Anko (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** Holds the one root view built in it; for an activity with setContentView it becomes the content. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View
}

internal class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
    private var myView: View? = null

    override val view: View
        get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw IllegalStateException("View is already set: $myView")
        myView = view
        if (setContentView) (ctx as Activity).setContentView(view)
    }

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) {
        throw UnsupportedOperationException()
    }

    override fun removeView(view: View?) {
        throw UnsupportedOperationException()
    }
}

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View =
        createView(AnkoContextImpl(activity, activity, true))
