/*
 * Hue strip view. onSizeChanged builds a rainbow gradient as wide as the view, and onDraw paints
 * it with a 4 px marker at the current hue. onTouchEvent maps the finger's x to a hue, redraws,
 * and passes the shared hsv array to the listener. Saturation and value stay at 1.
 */
package com.jallalor.brilliant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal hue strip. Touching it picks the hue under the finger, from 0 at the left edge to 359
 * at the right, at full saturation and value.
 */
public class ColorPicker extends View {

    public interface OnColorChangeListener {
        void onColorChange(float[] hsv);
    }

    private final Paint stripPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final float[] hsv = {0, 1, 1};
    private OnColorChangeListener listener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            // The seven stops are 0, 60, … 300 and then 360 % 360 = 0, so the strip ends on red as
            // it began.
            colors[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1, 1});
        }
        stripPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), stripPaint);
        // Inverse of the touch mapping: hue 180 on a 360 px view puts the marker at 180 / 359 *
        // 360 ≈ 180.5.
        float x = hsv[0] / 359 * getWidth();
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Held at 1 or more, so a touch before layout (width 0) does not divide by zero.
        int width = Math.max(getWidth(), 1);
        // x is clamped to [0, width], so the hue stays within 0..359; for example x = 240 on a 480
        // px strip gives 240 * 359 / 480 = 179.5.
        hsv[0] = Math.max(0, Math.min(event.getX(), width)) * 359 / width;
        invalidate();
        if (listener != null) {
            // The listener receives this view's own array, not a copy, so a later touch overwrites
            // any values the listener kept.
            listener.onColorChange(hsv);
        }
        // Returning true claims every touch, so move events keep arriving after the down event and
        // go on updating the hue.
        return true;
    }
}
