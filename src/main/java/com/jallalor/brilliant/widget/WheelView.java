package com.jallalor.brilliant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Wheel of text items over NumberPicker; the picker's value is the item's index.
 */
public class WheelView extends NumberPicker {

    private List<String> datas;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        // Cleared first: NumberPicker needs at least max - min + 1 displayed values.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(datas.size() - 1);
        setDisplayedValues(datas.toArray(new String[0]));
    }

    public List<String> getDatas() {
        return datas;
    }

    public int getPosition() {
        return getValue();
    }

    /**
     * Out-of-range indexes wrap when the wheel wraps (more than 3 items), else they are clamped.
     */
    public void setCurrentItem(int index) {
        setValue(index);
    }
}
