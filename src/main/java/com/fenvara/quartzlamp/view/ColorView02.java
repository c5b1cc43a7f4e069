/*
 * Replaces the hue picker with a straight blend between two colours, startColor at the left edge
 * and endColor at the right; y is ignored.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Warm to cold picker: from a warm orange on the left to a cold blue white on the right.
 */
public class ColorView02 extends ColorView01 {
    /**
     * Protected and not final so ColorView03 can swap both ends in its constructor; colorAt and
     * onDraw read these fields on every call.
     */
    protected int startColor = Color.rgb(255, 160, 40);
    protected int endColor = Color.rgb(190, 215, 255);

    public ColorView02(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int colorAt(float x, float y) {
        return Color.rgb(mix(Color.red(startColor), Color.red(endColor), x),
                mix(Color.green(startColor), Color.green(endColor), x),
                mix(Color.blue(startColor), Color.blue(endColor), x));
    }

    private static int mix(int from, int to, float x) {
        // A rounded linear mix per channel. At x = 0.5, red is round(255 + (190 - 255) * 0.5) =
        // round(222.5) = 223.
        return Math.round(from + (to - from) * x);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
