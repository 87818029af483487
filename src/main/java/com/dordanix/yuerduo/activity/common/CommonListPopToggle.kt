/*
 * Opens or closes the filter popup on each click by animating the popup's translationY and the
 * alpha of the mask behind it. A translationY at or below 0 counts as open, so the popup slides
 * down by its height plus 40dp and the mask fades out and is then set GONE. Otherwise the popup
 * slides back to 0 and the mask fades in. The mask animator is kept as the toggle button's tag, so
 * a quick second click cancels it first.
 */
package com.dordanix.yuerduo.activity.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip
import org.jetbrains.anko._LinearLayout

class CommonListPopToggle : (View) -> Unit {
    private val activity: CommonListActivity<*>
    private val fab: View
    private val maskView: LinearLayout
    private val popLayout: _LinearLayout
    private val toggleButton: TextView

    constructor(toggleButton: TextView, popLayout: _LinearLayout, maskView: LinearLayout, fab: View, activity: CommonListActivity<*>) : super() {
        this.toggleButton = toggleButton
        this.popLayout = popLayout
        this.maskView = maskView
        this.fab = fab
        this.activity = activity
    }

    override fun invoke(it: View) {
        // 停止之前保存在toggleButton上的动画
        (toggleButton.getTag() as? ObjectAnimator)?.let { anim ->
            anim.cancel()
        }
        // Example: a popup height of 300px plus 40dp at density 2 gives a closed translationY of
        // 380px; since 380 > 0, the next click opens the popup.
        if (popLayout.getTranslationY() <= 0) {
            // 关闭
            ObjectAnimator.ofFloat(popLayout, "translationY", activity.getPopHeight().toFloat() + toggleButton.dip(40)).start()
            val fadeOutAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f)
            val animatorListener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    maskView.visibility = View.GONE
                }

                // Cancelling also hides the mask, so a fade-out cut short by a second click does
                // not leave a half-faded mask on screen.
                override fun onAnimationCancel(animation: Animator) {
                    maskView.visibility = View.GONE
                }
            }
            fadeOutAnimator.addListener(animatorListener)
            toggleButton.setTag(fadeOutAnimator)
            fadeOutAnimator.start()
        } else {
            // 打开
            ObjectAnimator.ofFloat(popLayout, "translationY", 0f).start()
            maskView.visibility = View.VISIBLE
            val fadeInAnimator = ObjectAnimator.ofFloat(maskView, "alpha", 0f, 1f)
            toggleButton.setTag(fadeInAnimator)
            fadeInAnimator.start()
        }
    }
}
