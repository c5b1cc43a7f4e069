/*
 * Shows one string resource as a single-TextView page; textRes() picks the string, so a subclass
 * changes the text by overriding that method alone.
 */
package com.fenvara.quartzlamp.colorful_ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvara.quartzlamp.R;

/**
 * The About page: a short text.
 */
public class about extends Fragment {
    protected int textRes() {
        return R.string.about_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a TextView for this cast to hold; false leaves attaching the
        // view to the fragment manager.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_text, container, false);
        view.setText(textRes());
        return view;
    }
}
