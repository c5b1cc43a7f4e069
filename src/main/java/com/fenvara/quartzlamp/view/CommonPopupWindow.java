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
    private final PopupWindow mInstance;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        mInstance = new PopupWindow(contentView, width, height, true);
        mInstance.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mInstance.setOutsideTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return mInstance;
    }

    /**
     * Shows the popup beside the anchor as the gravity says, moved by xmerge and ymerge pixels.
     */
    public void showBashOfAnchor(View anchor, LayoutGravity layoutGravity, int xmerge, int ymerge) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] offset = layoutGravity.getOffset(anchor, contentView);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        mInstance.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offset[0] + xmerge, location[1] + offset[1] + ymerge);
    }
}
