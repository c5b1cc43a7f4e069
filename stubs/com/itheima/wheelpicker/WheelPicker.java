/*
 * Stand-in for WheelPicker (com.itheima.wheelpicker), which no registry here serves. Android's
 * ListView shows the rows; a tap on a row selects it and tells the listener, and scrolling is
 * reported as the wheel's scroll.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class WheelPicker extends ListView {
    private OnWheelChangeListener onWheelChangeListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // Only a tap selects a row here; the library's wheel selects the row it settles on after a
        // scroll.
        setOnItemClickListener((parent, view, position, id) -> {
            if (onWheelChangeListener != null) {
                onWheelChangeListener.onWheelSelected(position);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onWheelChangeListener != null) {
                    onWheelChangeListener.onWheelScrollStateChanged(scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onWheelChangeListener != null) {
                    // Gives the first visible row's index, where the library's wheel reports its
                    // scroll offset in pixels.
                    onWheelChangeListener.onWheelScrolled(firstVisibleItem);
                }
            }
        });
    }

    /**
     * Shows new rows; the selected row stays where it was when the new list has it, else the first
     * row is selected.
     */
    public void setData(List data) {
        int position = getCurrentItemPosition();
        setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_activated_1, data));
        setItemChecked(position < data.size() ? position : 0, true);
    }

    public int getCurrentItemPosition() {
        return Math.max(0, getCheckedItemPosition());
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        onWheelChangeListener = listener;
    }

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }
}
