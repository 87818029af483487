/*
 * Draws a fixed 120-degree arc within the controller's width and height, while an endlessly
 * repeating 600 ms rotation of the target view makes it appear to spin.
 */
package com.dorbeza.draggablerecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0,0,getWidth(),getHeight());
        // Angles run clockwise from three o'clock, so the arc spans -60 to +60 degrees, centred on
        // the right side.
        canvas.drawArc(rectF,-60,120,false,paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators=new ArrayList<>();
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(getTarget(),"rotation",0f,180f,360f);
        rotationAnim.setDuration(600);
        // A repeat count of -1 is ValueAnimator.INFINITE.
        rotationAnim.setRepeatCount(-1);
        rotationAnim.start();
        animators.add(rotationAnim);
        return animators;
    }
}
