package com.jallalor.brilliant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a progress fraction as a percentage, e.g. 0.25 as "25%".
 */
public class TextProgressView extends TextView {

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        setText(Math.round(progress * 100) + "%");
    }
}
