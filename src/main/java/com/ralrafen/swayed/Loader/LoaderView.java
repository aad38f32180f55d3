package com.ralrafen.swayed.Loader;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

/**
 * A spinner drawn on a canvas given by a host view. setSize gives it the host's size, builds its
 * shapes and starts its animation; each frame asks the host to redraw through invalidateListener.
 */
public abstract class LoaderView {

    protected int width;
    protected int height;
    protected PointF center;
    protected int color = Color.WHITE;
    protected InvalidateListener invalidateListener;

    public abstract void initializeObjects();

    public abstract void setUpAnimation();

    public abstract void draw(Canvas canvas);

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.center = new PointF(width / 2.0F, height / 2.0F);
        initializeObjects();
        setUpAnimation();
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }
}
