package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * WheelView for a time field: rows are the two-digit values "00".."59" (minutes) until
 * {@link #setMaxValue(int)} sets another range, such as 23 for hours. The selected index is the
 * value itself.
 */
public class TimeWheelView extends WheelView {

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxValue(59);
    }

    /**
     * Rows become "00" to the given value, two digits each.
     */
    public void setMaxValue(int maxValue) {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i <= maxValue; i++) {
            data.add(String.format("%02d", i));
        }
        setData(data);
    }
}
