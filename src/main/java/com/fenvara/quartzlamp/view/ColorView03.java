/*
 * Reuses the two-colour blend with black and white ends. These values are set after super(), so
 * they replace ColorView02's field values; x = 0.5 gives grey 128.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Black to white picker, from left to right.
 */
public class ColorView03 extends ColorView02 {
    public ColorView03(Context context, AttributeSet attrs) {
        super(context, attrs);
        startColor = Color.BLACK;
        endColor = Color.WHITE;
    }
}
