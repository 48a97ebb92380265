/*
 * Sets up a shared title bar in the fragment's view once that view exists, filling it from
 * overridable hooks for the title, left and right text, images and click listeners. The defaults
 * are empty text, image id 0, a left button that calls backPressed and no right listener, so
 * subclasses override only what they show.
 */
package cn.lorlemex.watch.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.util.LogUtil;

public abstract class BaseTitleFragment extends BaseFragment {

    protected CommonTitleBar mTitleBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A layout without title_layout only logs an error, and none of the hooks are called.
        mTitleBar = findViewById(R.id.title_layout);

        if (mTitleBar == null) {
            LogUtil.e("Not Found Title Layout");
        } else {
            // Each hook is called once per view creation, so a listener or text a subclass
            // computes there is fixed until the view is rebuilt.
            mTitleBar.setLeftBtnOnclickListener(leftBtnClick());
            mTitleBar.setRightBtnOnclickListener(rightBtnClick());
            mTitleBar.setTitleTxt(getTitleTxt());
            mTitleBar.setLeftTxtBtn(getLeftTxt());
            mTitleBar.setRightTxtBtn(getRightTxt());
            mTitleBar.setLeftButtonImg(getLeftImg());
            mTitleBar.setRightButtonImg(getRightImg());
        }
    }

    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 左边image按钮显示
     */
    protected int getLeftImg() {
        // 0 is the default, meaning no image resource is supplied; subclasses return a drawable id
        // to show one.
        return 0;
    }

    protected String getLeftTxt() {
        return "";
    }

    /**
     * 右边image按钮显示
     */
    protected int getRightImg() {
        return 0;
    }

    /**
     * 设置标题
     */
    protected String getTitleTxt() {
        return "";
    }

    /**
     * 右边text按钮显示
     */
    protected String getRightTxt() {
        return "";
    }

    /**
     * 左边按钮点击事件
     */
    protected View.OnClickListener leftBtnClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backPressed();
            }
        };
    }

    /**
     * 右边按钮点击事件，默认无
     */
    protected View.OnClickListener rightBtnClick() {
        // With the null default, the right button gets no click listener.
        return null;
    }

}
