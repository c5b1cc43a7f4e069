/*
 * Turns a set of placement flags into the x and y offset of a popup from its anchor's top left
 * corner; CommonPopupWindow adds that offset to the anchor's window position.
 */
package com.fenvara.quartzlamp.utils;

import android.view.View;

/**
 * Where a popup stands beside its anchor: one horizontal and one vertical flag, e.g.
 * TO_BOTTOM | CENTER_HORI (144) puts it below the anchor, centred on it.
 */
public class LayoutGravity {
    public static final int ALIGN_LEFT = 0x1;
    public static final int ALIGN_RIGHT = 0x2;
    public static final int TO_LEFT = 0x4;
    public static final int TO_RIGHT = 0x8;
    public static final int CENTER_HORI = 0x10;
    public static final int ALIGN_TOP = 0x20;
    public static final int ALIGN_BOTTOM = 0x40;
    public static final int TO_BOTTOM = 0x80;
    public static final int TO_ABOVE = 0x100;
    public static final int CENTER_VERT = 0x200;

    private final int layoutGravity;

    public LayoutGravity(int gravity) {
        layoutGravity = gravity;
    }

    /**
     * The popup's offset from the anchor's top left corner.
     */
    public int[] getOffset(View anchor, View popup) {
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        // The popup must already be measured, as showBashOfAnchor does; the anchor uses its
        // laid-out size.
        int popupWidth = popup.getMeasuredWidth();
        int popupHeight = popup.getMeasuredHeight();
        int x = 0;
        int y = 0;
        // Only one horizontal flag counts, checked in this order: ALIGN_RIGHT, TO_LEFT, TO_RIGHT,
        // CENTER_HORI. With none of them set, as with ALIGN_LEFT alone, x stays 0 and the left
        // edges line up.
        if ((layoutGravity & ALIGN_RIGHT) != 0) {
            x = anchorWidth - popupWidth;
        } else if ((layoutGravity & TO_LEFT) != 0) {
            x = -popupWidth;
        } else if ((layoutGravity & TO_RIGHT) != 0) {
            x = anchorWidth;
        } else if ((layoutGravity & CENTER_HORI) != 0) {
            // Integer division; a popup wider than its anchor gets a negative x. For example,
            // anchor 100 and popup 150 give (100 - 150) / 2 = -25, so the popup overhangs both
            // sides equally.
            x = (anchorWidth - popupWidth) / 2;
        }
        // The vertical flags follow the same rule, with ALIGN_BOTTOM checked first; ALIGN_TOP is
        // never tested and acts like no flag, leaving y at 0.
        if ((layoutGravity & ALIGN_BOTTOM) != 0) {
            y = anchorHeight - popupHeight;
        } else if ((layoutGravity & TO_ABOVE) != 0) {
            y = -popupHeight;
        } else if ((layoutGravity & TO_BOTTOM) != 0) {
            y = anchorHeight;
        } else if ((layoutGravity & CENTER_VERT) != 0) {
            y = (anchorHeight - popupHeight) / 2;
        }
        return new int[]{x, y};
    }
}
