/*
 * Builds a title-less dialog from a layout, sets its labels, and wraps its four TimeWheelViews in
 * a TimeSelectorHelper that callers reach through getTimeSelectorHelper to set or read the times.
 * Both buttons dismiss the dialog before notifying the optional listener. Confirm passes no
 * values, so the listener has to read the chosen times from the helper.
 */
package cn.lorlemex.watch.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.TimeSelectorHelper;

/**
 * Dialog picking a time range: a start time on the left, an end time on the right, each an hour
 * and a minute wheel, with cancel and confirm buttons.
 */
public class TimeSelectorDialog extends Dialog {
    private final TimeSelectorHelper mTimeSelectorHelper;

    public TimeSelectorDialog(Activity activity, String title, String leftLabel, String rightLabel, int itemNumber,
                              final DialogHelper.OnChooseListener listener) {
        super(activity);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_selector);
        ((TextView) findViewById(R.id.tv_time_selector_title)).setText(title);
        ((TextView) findViewById(R.id.tv_time_selector_left)).setText(leftLabel);
        ((TextView) findViewById(R.id.tv_time_selector_right)).setText(rightLabel);
        // The order is left hour, left minute, right hour, right minute; swapping these IDs would
        // swap the start and end fields.
        mTimeSelectorHelper = new TimeSelectorHelper((TimeWheelView) findViewById(R.id.wheel_view_left_hour),
                (TimeWheelView) findViewById(R.id.wheel_view_left_minute),
                (TimeWheelView) findViewById(R.id.wheel_view_right_hour),
                (TimeWheelView) findViewById(R.id.wheel_view_right_minute));
        mTimeSelectorHelper.setItemNumber(itemNumber);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener sees the dialog already closed and can open
                // another.
                dismiss();
                if (listener != null) {
                    listener.onChooseCancel();
                }
            }
        });
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onChooseConfirm();
                }
            }
        });
    }

    public TimeSelectorHelper getTimeSelectorHelper() {
        return mTimeSelectorHelper;
    }
}
