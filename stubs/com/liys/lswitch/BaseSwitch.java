/*
 * Stand-in for BaseSwitch of the LSwitch library (com.liys.lswitch), which no registry here serves.
 * Android's Switch draws it and toggles it on a tap; the listener hears each change.
 */
package com.liys.lswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class BaseSwitch extends Switch {
    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        setOnCheckedChangeListener((button, checked) -> listener.onChecked(checked));
    }

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }
}
