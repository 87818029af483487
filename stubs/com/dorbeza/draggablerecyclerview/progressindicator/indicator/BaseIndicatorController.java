// Stand-in for BaseIndicatorController (com.dorbeza.draggablerecyclerview): only the members its indicators use.
package com.dorbeza.draggablerecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/** Draws an indicator into its target view and animates it. */
public abstract class BaseIndicatorController {
    private View target;
    private List<Animator> animators;

    public void setTarget(View target) {
        this.target = target;
    }

    public View getTarget() {
        return target;
    }

    public int getWidth() {
        return target.getWidth();
    }

    public int getHeight() {
        return target.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /** Creates the animators, already started. */
    public abstract List<Animator> createAnimation();

    public void startAnimation() {
        stopAnimation();
        animators = createAnimation();
    }

    public void stopAnimation() {
        if (animators != null) {
            for (Animator animator : animators) animator.cancel();
        }
        animators = null;
    }
}
