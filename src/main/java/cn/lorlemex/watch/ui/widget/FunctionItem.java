/*
 * Shows one home-screen function as a clickable tile, with the icon, name and two description
 * lines taken from the Function passed to setFunction. Whether the red dot shows depends on the
 * tile's type. The contact type reads the current device's new-contact flag. The watch-setting
 * type reads a cost/flow flag that setFunction loads from the stored user profile and
 * refreshWhileHasNewCostFlow overwrites. The refresh methods only recompute the dot, so no dot
 * appears until setFunction has set a function.
 */
package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.util.UserProfileSPUtils;

/**
 * One function tile of the home screen: icon, name, the alarm's weekday and time when set, and a
 * red dot for news (new contacts on the contact tile, new cost/flow replies on the watch-setting
 * tile).
 */
public class FunctionItem extends LinearLayout {
    private final ImageView mIvFunc;
    private final ImageView mIvRedDot;
    private final TextView mTvName;
    private final TextView mTvDesc1;
    private final TextView mTvDesc2;
    /**
     * Null until setFunction runs, and again after it is given null; the red dot stays hidden
     * then.
     */
    private Function mFunction;
    /**
     * Kept between calls; refreshRedDot uses it only for the watch-setting tile.
     */
    private boolean mHasNewCostFlow;

    public FunctionItem(Context context) {
        this(context, null);
    }

    public FunctionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.widget_function_item, this, true);
        mIvFunc = (ImageView) findViewById(R.id.iv_func);
        mIvRedDot = (ImageView) findViewById(R.id.iv_red_dot);
        mTvName = (TextView) findViewById(R.id.tv_name_func);
        mTvDesc1 = (TextView) findViewById(R.id.tv_desc1);
        mTvDesc2 = (TextView) findViewById(R.id.tv_desc2);
    }

    /**
     * @param isCenter the emphasised tile of the row, drawn with a larger icon
     */
    public void setFunction(Function function, boolean isCenter) {
        mFunction = function;
        ViewGroup.LayoutParams params = mIvFunc.getLayoutParams();
        float density = getResources().getDisplayMetrics().density;
        // The icon is a 60 dp square on the centre tile and 48 dp otherwise, for example 120 or 96
        // px at density 2.0. The size is set even when function is null.
        params.width = params.height = (int) ((isCenter ? 60 : 48) * density);
        mIvFunc.setLayoutParams(params);
        // A null function blanks the texts and the icon but keeps the tile in place.
        if (function == null) {
            mTvName.setText("");
            mIvFunc.setImageDrawable(null);
            mTvDesc1.setText("");
            mTvDesc2.setText("");
        } else {
            mTvName.setText(function.displayName);
            // A resource id of 0 means no icon, so the image is cleared instead of being passed to
            // setImageResource.
            if (function.getResId() != 0) {
                mIvFunc.setImageResource(function.getResId());
            } else {
                mIvFunc.setImageDrawable(null);
            }
            mTvDesc1.setText(function.mDesc1);
            mTvDesc2.setText(function.mDesc2);
            mTvDesc2.setVisibility(TextUtils.isEmpty(function.mDesc2) ? View.GONE : View.VISIBLE);
        }
        // Read again on every setFunction for the current device, and false when there is no
        // current device.
        mHasNewCostFlow = DeviceManager.curDevice != null && UserProfileSPUtils.costFlowHasNew(DeviceManager.curDevice.deviceId);
        refreshRedDot();
    }

    public Function getFunction() {
        return mFunction;
    }

    /**
     * Opacity of the tile from 0 (invisible) to 255 (opaque); 66 dims it for an unauthorized watch.
     */
    public void setAlpha(int alpha) {
        // This int overload sits beside View.setAlpha(float), so only the icon and the name fade;
        // the descriptions and the red dot keep full opacity. The name gets the same level as a
        // fraction, so 66 becomes about 0.26.
        mIvFunc.setImageAlpha(alpha);
        mTvName.setAlpha(alpha / 255f);
    }

    /**
     * The contact flag is read from the current device at refresh time, so call this after that
     * flag changes.
     */
    public void refreshWhileContactNumChange() {
        refreshRedDot();
    }

    public void refreshWhileHasNewCostFlow(boolean hasNewCostFlow) {
        mHasNewCostFlow = hasNewCostFlow;
        refreshRedDot();
    }

    private void refreshRedDot() {
        boolean show = false;
        if (mFunction != null) {
            // Only these two tile types can show the dot. Every other type, or no function, hides
            // it.
            if (Function.TYPE_LIAN_XI_REN.equals(mFunction.type)) {
                show = DeviceManager.curDevice != null && DeviceManager.curDevice.mHasNewContact;
            } else if (Function.TYPE_SHOU_BIAO_SHE_ZHI.equals(mFunction.type)) {
                show = mHasNewCostFlow;
            }
        }
        // INVISIBLE rather than GONE, so the dot keeps its space and the layout does not shift.
        mIvRedDot.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
