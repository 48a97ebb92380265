/*
 * Base activity that wraps any subclass layout under a shared title bar. onCreate installs the
 * base layout, wires the left button to finish the activity and measures the bar. The
 * setContentView overrides then insert the subclass view as the first child of frame_root. Unless
 * useDefaultPaddingTop is set, they also push that view's content down by the bar height.
 */
package cn.lorlemex.watch.map;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;

/**
 * 带标题栏Activity的基类
 */
public abstract class BaseTitleActivityWithMap extends BaseMapActivity {
    public CommonTitleBar mTitleLayout;//标题栏控件
    /**
     * Read each time setContentView runs, so it must be set before the subclass layout is set for
     * it to take effect.
     */
    private boolean useDefaultPaddingTop =false;
    protected Activity context;
    public boolean isUseDefaultPaddingTop() {
        return useDefaultPaddingTop;
    }

    public void setUseDefaultPaddingTop(boolean useDefaultPaddingTop) {
        this.useDefaultPaddingTop = useDefaultPaddingTop;
    }

    public RelativeLayout mRlNavTitle;//包裹导航栏的父布局
    public View mContentView;//内容View，子类传过来的
    public FrameLayout mBaseRootView;//基Activity中的根布局
    public int mContentViewPaddTop;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //需要在super.onCreate之前设置View，设置根布局，固定写法
        super.setContentView(R.layout.activity_base_nav_title);
        mBaseRootView = (FrameLayout) findViewById(R.id.frame_root);
        mRlNavTitle = (RelativeLayout) findViewById(R.id.rl_nav_title);
        mTitleLayout = (CommonTitleBar) findViewById(R.id.title_layout);

        super.onCreate(savedInstanceState);
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取标题栏的高度
        mRlNavTitle.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentViewPaddTop = mRlNavTitle.getMeasuredHeight();
       context =this;
    }

    @Override
    public void setContentView(int layoutResID) {
        //加载子类布局后添加到根布局中
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView, false);
        // Index 0 puts the content first among frame_root's children, so children already in
        // frame_root draw over it.
        mBaseRootView.addView(mContentView, 0);
        setContentViewPaddingTop();
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored and leaves any earlier content in place.
        if (view != null) {
            this.mContentView = view;
            mBaseRootView.addView(mContentView, 0);
            setContentViewPaddingTop();
        }
    }

    protected void setTitleTxt(String title) {
        if (mTitleLayout != null) {
            // Null or empty titles are ignored, keeping the current text.
            if (!TextUtils.isEmpty(title)) {
                mTitleLayout.setTitleTxt(title);
            }
        }
    }

    private void setContentViewPaddingTop() {
        //如果不使用默认的顶部内边距，加上标题栏的高度
        if (!useDefaultPaddingTop) {
            // The field keeps the bar height, so each content view gets it once on top of its own
            // padding; e.g. bar 48 px plus content padding 8 px gives 56 px.
            mContentView.setPadding(mContentView.getPaddingLeft(), mContentViewPaddTop + mContentView.getPaddingTop(), mContentView.getPaddingRight(),
                    mContentView.getPaddingBottom());
        }
    }
}
