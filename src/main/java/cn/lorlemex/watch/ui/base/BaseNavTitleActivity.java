/*
 * Activity base that wraps each subclass content view in a shared layout with a title bar and
 * pushes the content down by the measured title height. onCreate must run first: it installs the
 * frame layout, makes the title bar's left button finish the activity, and measures the title;
 * both setContentView overloads then insert the content at index 0 of the root frame and add the
 * padding unless useDefaultPaddTop is set.
 */
package cn.lorlemex.watch.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;

/**
 * 带导航标题栏的Activity基类
 */
public abstract class BaseNavTitleActivity extends BaseActivity {
    protected Activity context;
    /**
     * 根布局
     */
    public FrameLayout mBaseRootView;
    /**
     * nav_title view
     */
    public RelativeLayout mRlNavTitle;
    public CommonTitleBar mTitleLayout;
    /**
     * 内容view
     */
    public View mContentView;
    /**
     * 内容view距离顶部的距离
     */
    public int mContentViewPaddTop;
    /**
     * When true, the content keeps its own padding and is not shifted below the title.
     */
    private boolean useDefaultPaddTop = false;

    public boolean isUseDefaultPaddTop() {
        return useDefaultPaddTop;
    }

    public void setUseDefaultPaddTop(boolean useDefaultPaddTop) {
        this.useDefaultPaddTop = useDefaultPaddTop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is required here because this class's own overrides insert into
        // mBaseRootView, which has not been looked up yet.
        super.setContentView(R.layout.activity_base_nav_title);
        mBaseRootView = (FrameLayout) findViewById(R.id.frame_root);
        mRlNavTitle = (RelativeLayout) findViewById(R.id.rl_nav_title);
        mTitleLayout = (CommonTitleBar) findViewById(R.id.title_layout);
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRlNavTitle.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The measured title height becomes the base top offset for the content view.
        mContentViewPaddTop = mRlNavTitle.getMeasuredHeight();
        context = this;
    }


    @Override
    public void setContentView(int layoutResID) {
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView,
                false);
        // Index 0 puts the content first in the frame's drawing order, behind the children already
        // in the layout.
        mBaseRootView.addView(mContentView, 0); //add to mBaseRootView
        setContentViewPaddingTop();
    }

    @Override
    public void setContentView(View view) {
        if (view != null) {
            mContentView = view;
            mBaseRootView.addView(mContentView, 0); //add to mBaseRootView
            setContentViewPaddingTop();
        }
    }

    private void setContentViewPaddingTop() {
        if (!useDefaultPaddTop) {
            // The content's own top padding is added to the title height; for example, a 48px
            // title and 8px layout padding give 56px. The sum is stored back in the field.
            mContentViewPaddTop += mContentView.getPaddingTop();
            mContentView.setPadding(mContentView.getPaddingLeft(),
                    mContentViewPaddTop,
                    mContentView.getPaddingRight(),
                    mContentView.getPaddingBottom());
        }
    }
}
