/*
 * Base for drawable shapes: each owns an anti-aliased Paint, the setters change its colour, alpha,
 * stroke width and style, and subclasses draw with that paint.
 */
package com.ralrafen.swayed.Loader;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class GraphicObject {

    protected Paint paint;

    public GraphicObject(){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    public void setAlpha(int a){
        paint.setAlpha(a);
    }

    public void setWidth(float width) {
        paint.setStrokeWidth(width);
    }

    public abstract void draw(Canvas canvas);

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }
}
