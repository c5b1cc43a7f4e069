/*
 * Maps touches and drawing onto a hue wheel centred in the view, with its radius set by the
 * shorter side.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

/**
 * Colour wheel: hue by the angle around the centre, saturation from white at the centre to full
 * at the rim; a point outside the wheel gives the colour on its rim.
 */
public class ColorView04 extends ColorView01 {
    public ColorView04(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected int colorAt(float x, float y) {
        // Converts back to pixel offsets from the centre. Because y grows downward, atan2 gives
        // hue 90 straight below the centre, and -90 (shifted to 270) straight above.
        float dx = (x - 0.5f) * getWidth();
        float dy = (y - 0.5f) * getHeight();
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Saturation is distance over radius, capped at 1. For example, a tap at (1, 0.5) gives dx
        // = width / 2, hue 0 and full saturation, which is pure red.
        float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / Math.max(1f, radius()));
        return Color.HSVToColor(new float[]{hue < 0 ? hue + 360f : hue, saturation, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new SweepGradient(cx, cy, hues, null));
        canvas.drawCircle(cx, cy, radius(), paint);
        // RadialGradient needs a radius above 0, hence the floor of 1 before layout.
        paint.setShader(new RadialGradient(cx, cy, Math.max(1f, radius()), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius(), paint);
    }
}
