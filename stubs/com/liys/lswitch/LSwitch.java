/*
 * Stand-in for LSwitch of the LSwitch library (com.liys.lswitch), which no registry here serves:
 * the switch the layouts name, all of it in BaseSwitch.
 */
package com.liys.lswitch;

import android.content.Context;
import android.util.AttributeSet;

public class LSwitch extends BaseSwitch {
    public LSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
