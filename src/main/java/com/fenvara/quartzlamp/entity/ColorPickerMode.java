package com.fenvara.quartzlamp.entity;

/**
 * Ordinals follow declaration order, so reordering changes ordinal() and compareTo results.
 */
public enum ColorPickerMode {
    //全彩色
    COLOR_FULL,

    //冷暖色
    COLOR_WARM_COLD,

    //黑白色
    COLOR_BLACK_WHITE,

    //色环
    COLOR_WHEEL
}
