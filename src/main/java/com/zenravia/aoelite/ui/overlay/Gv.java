/*
 * Draws a fixed two-arm spiral of dots and, when animated, turns it: a looping ValueAnimator
 * writes the current degrees into angle and invalidates, and onDraw rotates the whole canvas by
 * that angle about the centre before plotting the dots. The colour comes from the constructor,
 * while onDraw changes the paint's alpha dot by dot and puts the base alpha back at the end.
 */
package com.zenravia.aoelite.ui.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The "galaxy" that Eo2 shows for sides 6: spiral arms of dots in the given colour, turning slowly
 * around the centre while animated. release() stops the turning.
 */
public class Gv extends View {
    private static final int STARS = 180;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float angle;

    public Gv(Context context, int color, boolean animate) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (animate) {
            animator = ValueAnimator.ofFloat(0f, 360f);
            // One full turn takes 20 s, so with the linear interpolator the spiral turns 18
            // degrees a second.
            animator.setDuration(20000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        int alpha = paint.getAlpha();
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // Two arms: each star sits further out and further round than the one before it.
        for (int i = 0; i < STARS; i++) {
            // Consecutive stars share one step: i = 0 and 1 give share 0, and i = 178 and 179 give
            // 89/90. So each arm holds 90 stars, and the odd star of each pair is turned half a
            // circle onto the other arm.
            float share = (i / 2) / (float) (STARS / 2);
            double turn = share * 3 * Math.PI + (i % 2) * Math.PI;
            float r = share * maxRadius;
            paint.setAlpha((int) (alpha * (1f - share * 0.7f)));
            canvas.drawCircle(cx + (float) (r * Math.cos(turn)), cy + (float) (r * Math.sin(turn)),
                    2f + 4f * (1f - share), paint);
        }
        canvas.restore();
        // Restoring the base alpha makes the next frame fade from the colour's own alpha, not from
        // the last star's.
        paint.setAlpha(alpha);
    }

    public void release() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
