/*
 * Wraps a PopupWindow around one inflated layout and places it beside an anchor view, using the
 * offsets that LayoutGravity computes.
 */
package com.fenvara.quartzlamp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenvara.quartzlamp.utils.LayoutGravity;

/**
 * A focusable popup holding one inflated layout; a touch outside it closes it.
 */
public abstract class CommonPopupWindow {
    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // The last argument, true, makes the popup focusable.
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Shows the popup beside the anchor as the gravity says, moved by xOffset and yOffset pixels.
     */
    public void showBashOfAnchor(View anchor, LayoutGravity layoutGravity, int xOffset, int yOffset) {
        // The popup isn't shown yet, so it is measured first at the size it wants; getOffset reads
        // those measured sizes.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] offset = layoutGravity.getOffset(anchor, contentView);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example: anchor at (40, 300) sized 200 x 50, popup 100 x 80, TO_BOTTOM | CENTER_HORI and
        // yOffset 8. Then x = 40 + 50 = 90 and y = 300 + 50 + 8 = 358, in window coordinates.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offset[0] + xOffset, location[1] + offset[1] + yOffset);
    }
}
