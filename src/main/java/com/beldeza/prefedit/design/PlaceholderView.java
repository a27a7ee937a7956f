/*
 * A centred container that creates its own title TextView; callers set the loading or empty text
 * through getTitleTextView.
 */
package com.beldeza.prefedit.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Loading / empty-state view: a centred title over a list that has nothing to show yet.
 */
public class PlaceholderView extends LinearLayout {
    private final TextView titleTextView;

    public PlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title is added in the constructor, so it comes before any children declared in XML.
        setGravity(Gravity.CENTER);
        titleTextView = new TextView(context);
        addView(titleTextView);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }
}
