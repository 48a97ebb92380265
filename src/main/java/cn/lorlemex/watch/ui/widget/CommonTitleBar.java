package cn.lorlemex.watch.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorlemex.watch.R;

/**
 * The app's title bar: a centred title, a left button (back by default) and a right button that
 * is hidden until it gets a text or an image. Each button can show a text, an image or both.
 */
public class CommonTitleBar extends RelativeLayout {
    private View mLeftArea;
    private ImageView mLeftImg;
    private TextView mLeftTxt;
    private TextView mTitleTxt;
    private View mRightArea;
    private ImageView mRightImg;
    private TextView mRightTxt;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_common_title_bar, this, true);
        mLeftArea = findViewById(R.id.title_bar_left_area);
        mLeftImg = (ImageView) findViewById(R.id.title_bar_left_img);
        mLeftTxt = (TextView) findViewById(R.id.title_bar_left_txt);
        mTitleTxt = (TextView) findViewById(R.id.title_bar_title);
        mRightArea = findViewById(R.id.title_bar_right_area);
        mRightImg = (ImageView) findViewById(R.id.title_bar_right_img);
        mRightTxt = (TextView) findViewById(R.id.title_bar_right_txt);
        // A layout that gives no background gets the theme green, so the white texts stay readable.
        if (getBackground() == null) {
            setBackgroundResource(R.color.color_9CD20A);
        }
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
    }

    public void setTitleTxt(String title) {
        mTitleTxt.setText(title);
    }

    public void setLeftBtnOnclickListener(View.OnClickListener listener) {
        mLeftArea.setOnClickListener(listener);
    }

    public void setRightBtnOnclickListener(View.OnClickListener listener) {
        mRightArea.setOnClickListener(listener);
    }

    /**
     * An empty text keeps the default back label.
     */
    public void setLeftTxtBtn(String text) {
        mLeftTxt.setText(TextUtils.isEmpty(text) ? getResources().getString(R.string.widget_back) : text);
    }

    /**
     * Shows the text on the right button, which becomes visible. An empty text with no image hides
     * the button.
     */
    public void setRightTxtBtn(String text) {
        mRightTxt.setText(text);
        mRightTxt.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        refreshRightArea();
    }

    /**
     * 0 keeps the current left button; an image replaces the back label.
     */
    public void setLeftButtonImg(int resId) {
        if (resId != 0) {
            mLeftImg.setImageResource(resId);
            mLeftImg.setVisibility(View.VISIBLE);
            mLeftTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 0 removes the image; an image makes the right button visible.
     */
    public void setRightButtonImg(int resId) {
        if (resId != 0) {
            mRightImg.setImageResource(resId);
            mRightImg.setVisibility(View.VISIBLE);
        } else {
            mRightImg.setVisibility(View.GONE);
        }
        refreshRightArea();
    }

    private void refreshRightArea() {
        boolean hasContent = mRightImg.getVisibility() == View.VISIBLE || mRightTxt.getVisibility() == View.VISIBLE;
        mRightArea.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    public void hideLeftBtn() {
        mLeftArea.setVisibility(View.GONE);
    }

    public void hideRightBtn() {
        mRightArea.setVisibility(View.GONE);
    }

    public void showRightBtn() {
        mRightArea.setVisibility(View.VISIBLE);
    }

    /**
     * The clickable right area; disabling it stops its clicks.
     */
    public View getRightArea() {
        return mRightArea;
    }

    public TextView getRightButton() {
        return mRightTxt;
    }
}
