// Stand-in for WaveLoadingView (me.itangqi.waveloadingview): only the members this app calls.
package me.itangqi.waveloadingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A circle filled up to progressValue percent, with a moving wave on top, a top title and a centre title. */
public class WaveLoadingView extends View {
    public enum ShapeType { CIRCLE }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private String topTitle;
    private String centerTitle;
    private int topTitleColor = Color.DKGRAY;
    private int centerTitleColor = Color.DKGRAY;
    private int progressValue = 50;
    private int amplitudeRatio = 50;
    private long animDuration = 2000;
    private float wavePhase;
    private ValueAnimator animator;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0x4F, 0xAD, 0xE8));
        borderPaint.setColor(Color.rgb(0x4F, 0xAD, 0xE8));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = Math.min(w, h) / 2f;
        float cx = w / 2f, cy = h / 2f;
        canvas.save();
        path.reset();
        path.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(path);
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = h * amplitudeRatio / 1000f;
        path.reset();
        path.moveTo(0, h);
        for (float x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x / w + wavePhase)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, wavePaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        textPaint.setTextSize(radius / 4);
        if (topTitle != null) {
            textPaint.setColor(topTitleColor);
            canvas.drawText(topTitle, cx, cy - radius / 2, textPaint);
        }
        if (centerTitle != null) {
            textPaint.setColor(centerTitleColor);
            canvas.drawText(centerTitle, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    /** Starts the wave moving sideways, one wave length per animDuration. */
    public void startAnimation() {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            wavePhase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void pauseAnimation() {
        if (animator != null) animator.pause();
    }

    public void resumeAnimation() {
        if (animator != null) animator.resume();
    }

    public void cancelAnimation() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public int getTopTitleColor() {
        return topTitleColor;
    }

    public void setTopTitleColor(int topTitleColor) {
        this.topTitleColor = topTitleColor;
        invalidate();
    }

    public int getCenterTitleColor() {
        return centerTitleColor;
    }

    public void setCenterTitleColor(int centerTitleColor) {
        this.centerTitleColor = centerTitleColor;
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    /** Percent, 0 to 100. */
    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public int getAmplitudeRatio() {
        return amplitudeRatio;
    }

    /** Wave height in thousandths of the view height. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public long getAnimDuration() {
        return animDuration;
    }

    public void setAnimDuration(long animDuration) {
        this.animDuration = animDuration;
        if (animator != null) animator.setDuration(animDuration);
    }
}
