package com.fenlerel.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.entries.PurchaseUtils;

/**
 * A custom view that displays an antialiased circle progress loader.
 */
public class CircleProgress extends View {

    // Constant that defines the interpolator of the progress animation.
    public static final DecelerateInterpolator INTERPOLATOR = new DecelerateInterpolator();

    // Attributes of the progress loader.
    public float startAngle = -90f;
    public float sweepAngle = 360f;
    public int max = 100;
    public int strokeWidth = 1;

    // Animation attributes.
    public float progress = 0f;
    public ValueAnimator animator;

    // Paint attributes that define the design of the loader.
    public final Paint progressPaint;
    public final Paint backgroundPaint;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Read attributes from style and from layout xml.
        TypedArray a = context.obtainStyledAttributes(attrs, PurchaseUtils.progressAttrs, 0, 0);
        // The indices are positions in PurchaseUtils.progressAttrs, so reordering that array
        // changes which value each read gets.
        startAngle = a.getFloat(5, startAngle);
        sweepAngle = a.getFloat(3, sweepAngle);
        max = a.getInteger(4, max);
        strokeWidth = a.getDimensionPixelSize(2, strokeWidth);
        int duration = a.getInteger(0, 100);
        int progressColor = a.getColor(1, 0xFF00FFFF);
        a.recycle();

        // Prepare the Paint that defines the design of the progress loading.
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        // Prepare the Paint that defines the design of the progress background.
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Subtracting 0xAA000000 lowers alpha by 0xAA. The default 0xFF00FFFF becomes 0x5500FFFF.
        // This needs an alpha of at least 0xAA, or the subtraction borrows from the sign bit.
        backgroundPaint.setColor(progressColor - 0xAA000000);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        // Prepare the ValueAnimator that will be used for updating the progress value.
        animator = new ValueAnimator();
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(duration);
    }

    /**
     * Sets the progress view to the specified value.
     * @param value int value that specifies the progress value.
     */
    public final void setProgress(int value) {
        if (animator.isRunning())
            animator.cancel();

        // Specify the custom animator values and start it.
        animator.setFloatValues(progress, sweepAngle / max * value);
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                postInvalidateOnAnimation();
            }
        });
        animator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 100x80 view with stroke 4 gives a 4..76 bounding square.
        float circleDiameter = Math.min(getWidth(), getHeight()) - strokeWidth;
        float left = (float) strokeWidth;
        float top = (float) strokeWidth;
        float right = circleDiameter;
        float bottom = circleDiameter;
        // The background is always the full circle. The progress arc starts at startAngle, where
        // -90 is the top.
        canvas.drawArc(new RectF(left, top, right, bottom), 0, 360, false, backgroundPaint);
        canvas.drawArc(new RectF(left, top, right, bottom), startAngle, progress, false, progressPaint);
    }

}
