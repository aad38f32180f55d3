/*
 * Draws a loading spinner of five circles of shrinking size, each rotated about the view centre by
 * its own angle. initializeObjects builds the circles, and setUpAnimation starts one endless
 * animator per circle that writes into the shared rotates array and asks for a redraw. draw reads
 * those angles, so initializeObjects must run before draw, because circles is null until then.
 */
package com.ralrafen.swayed.Loader;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

public class FishSpinner extends LoaderView {

    private Circle[] circles;
    private int numberOfCircle = 5;
    /**
     * Holds one current rotation angle in degrees per circle; animator callbacks write it and draw
     * reads it.
     */
    private float[] rotates = new float[numberOfCircle];

    @Override
    public void initializeObjects() {
        // The base radius is a tenth of the smaller side; a 200 by 300 view gives 20.
        float radius = Math.min(width, height) / 10.0F;
        circles = new Circle[numberOfCircle];
        for (int i = 0; i < numberOfCircle; i++) {
            circles[i] = new Circle();
            // Each circle starts at y = radius, near the top edge, so rotating it about the centre
            // moves it around a ring.
            circles[i].setCenter(center.x, radius);
            circles[i].setColor(color);
            // Each circle is a sixth of the base radius smaller than the one before, so for 20 the
            // radii are 20, 16.7, 13.3, 10 and 6.7.
            circles[i].setRadius(radius - i * radius / 6);
        }
    }

    @Override
    public void setUpAnimation() {
        ValueAnimator[] animators = new ValueAnimator[numberOfCircle];
        for (int i = 0; i < numberOfCircle; i++) {
            animators[i] = ValueAnimator.ofFloat(0, 360);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setDuration(1700);
            // The start delays of 0, 100, 200, 300 and 400 ms make the smaller circles trail the
            // larger one.
            animators[i].setStartDelay(i * 100);
            final int index = i;
            animators[i].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    rotates[index] = (Float) animation.getAnimatedValue();
                    // With no listener to redraw, the animator cancels itself instead of running
                    // with nothing to show.
                    if (invalidateListener != null) {
                        invalidateListener.reDraw();
                    } else {
                        animation.cancel();
                    }
                }
            });
            animators[i].start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < numberOfCircle; i++) {
            // Saving and restoring around each rotation stops one circle's angle from adding onto
            // the next.
            canvas.save();
            canvas.rotate(rotates[i], center.x, center.y);
            circles[i].draw(canvas);
            canvas.restore();
        }
    }
}
