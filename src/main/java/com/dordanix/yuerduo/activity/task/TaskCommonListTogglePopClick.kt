/*
 * Toggles the pop-up panel with animations. When the layout's translationY is zero or less, it
 * slides the layout down by popHeight plus 40dp and fades the mask out, hiding it at the end.
 * Otherwise it slides the layout back to 0, makes the mask visible and fades it in. The mask's
 * animator is kept in tagView's tag so the next click can cancel it first.
 */
package com.dordanix.yuerduo.activity.task

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class TaskCommonListTogglePopClick(private val tagView: TextView, private val layout: _LinearLayout, private val maskView: LinearLayout, private val fab: View, private val activity: TaskCommonListActivity<*>) : (View) -> Unit {

    override fun invoke(it: View) {
        (tagView.tag as? ObjectAnimator)?.cancel()
        if (layout.translationY <= 0) {
            var objectAnimator: ObjectAnimator?
            objectAnimator = ObjectAnimator.ofFloat(layout, "translationY", activity.popHeight.toFloat() + tagView.context.dip(40))
            objectAnimator.start()
            objectAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f)

            objectAnimator!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    maskView.visibility = View.GONE
                }

                // Cancelling counts as finishing here, so an interrupted fade-out still leaves the
                // mask gone.
                override fun onAnimationCancel(animation: Animator?) {
                    maskView.visibility = View.GONE
                }
            })

            tagView.tag = objectAnimator
            objectAnimator.start()
        } else {
            var objectAnimator: ObjectAnimator?
            objectAnimator = ObjectAnimator.ofFloat(layout, "translationY", 0f)
            objectAnimator.start()
            maskView.visibility = View.VISIBLE
            // Starting from 0 makes the fade-in begin fully transparent, whatever alpha a
            // cancelled fade-out left behind.
            objectAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f)
            tagView.tag = objectAnimator
            objectAnimator.start()
        }
    }

}
