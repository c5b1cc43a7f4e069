/*
 * Reuses the About page's layout and swaps only the text it shows.
 */
package com.fenvara.quartzlamp.colorful_ui;

import com.fenvara.quartzlamp.R;

/**
 * The Instructions page: a short text.
 */
public class instruct extends about {
    @Override
    protected int textRes() {
        return R.string.instruct_text;
    }
}
