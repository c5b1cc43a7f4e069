/*
 * Turns the touched point into a colour and paints a matching picker; subclasses change only
 * colorAt and onDraw, and callers read the result through getRGBArray.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full colour picker: hue runs from left to right, saturation from full at the top to white at the
 * bottom. The point under the finger is read in dispatchTouchEvent, before the OnTouchListener,
 * and the view keeps the whole gesture.
 */
public class ColorView01 extends View {
    protected final Paint paint = new Paint();
    /**
     * Red until the first touch. The array is replaced, not changed, on every event, so an array a
     * caller got earlier keeps its old values.
     */
    private int[] rgbArray = {255, 0, 0};

    public ColorView01(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The red, green and blue (0 to 255) under the last touch.
     */
    public int[] getRGBArray() {
        return rgbArray;
    }

    /**
     * The colour at a point, with x and y from 0 to 1 across the view.
     */
    protected int colorAt(float x, float y) {
        // Hue runs 0 to 360 across the view, saturation from 1 at the top to 0 at the bottom, and
        // value is always 1. For example, x = 1/3 and y = 0 give hue 120, which is RGB (0, 255,
        // 0).
        return Color.HSVToColor(new float[]{x * 360f, 1f - y, 1f});
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Dividing by at least 1 avoids a zero width before layout; clamping keeps a finger
        // dragged off the view on its edge colour.
        float x = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
        float y = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
        int color = colorAt(x, y);
        rgbArray = new int[]{Color.red(color), Color.green(color), Color.blue(color)};
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Seven evenly spaced stops, hues 0 to 360 in steps of 60, match colorAt's x * 360; the
        // white layer drawn below does the same for 1 - y.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = colorAt(i / 6f, 0f);
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
