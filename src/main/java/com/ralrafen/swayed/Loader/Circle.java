/*
 * Stores a center and a radius and draws a circle there with the paint inherited from
 * GraphicObject.
 */
package com.ralrafen.swayed.Loader;

import android.graphics.Canvas;

/**
 * A filled circle at a center point.
 */
public class Circle extends GraphicObject {

    private float centerX;
    private float centerY;
    /**
     * Until the setters run, the center and radius stay 0, so draw paints a zero-radius circle at
     * the origin.
     */
    private float radius;

    public void setCenter(float x, float y) {
        this.centerX = x;
        this.centerY = y;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
