/*
 * Stand-in for SegmentedButtonGroup of the SegmentedButton library (com.addisonelliott.segmentedbutton),
 * which no registry here serves. The group's children are its segments: a tap on one selects it,
 * and setPosition selects one from code; either tells the listener when the position changes.
 */
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Any child view counts as a segment here and is only marked with setSelected; the library's group
 * takes SegmentedButton children and draws its own selection over them.
 */
public class SegmentedButtonGroup extends LinearLayout {
    private int position = -1;
    private OnPositionChangedListener onPositionChangedListener;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(v -> setPosition(index, true));
        }
        setPosition(0, false);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        onPositionChangedListener = listener;
    }

    /**
     * Selects the segment at that position; animate is kept for the callers and has no effect.
     */
    public void setPosition(int position, boolean animate) {
        if (position == this.position || position < 0 || position >= getChildCount()) {
            return;
        }
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }
}
