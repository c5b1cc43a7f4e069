/*
 * Converts 0–255 red, green and blue values into a new hue, saturation and value array using
 * Android's Color, and logs hue, saturation times 1000, and value.
 */
package com.fenvara.quartzlamp.utils;

import android.graphics.Color;
import android.util.Log;

public class RgbToHsv {


    /**
     * rgb 转化成 hsv
     * @param Color_R
     * @param Color_G
     * @param Color_B
     */
    public static float[] rgbToHsv(int Color_R, int Color_G, int Color_B) {
        float[] hsv = new float[3];

        Color.RGBToHSV(Color_R ,Color_G ,Color_B,hsv);

        Log.e("RGBToHSV",(int)hsv[0]+","+(int)(hsv[1]*1000)+","+(int)hsv[2]);

        return hsv;
    }


}
