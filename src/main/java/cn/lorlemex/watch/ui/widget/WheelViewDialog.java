package cn.lorlemex.watch.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Dialog holding a single {@link WheelView} for picking one entry of a list.
 */
public class WheelViewDialog extends Dialog {
    public WheelViewDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new WheelView(context));
    }
}
