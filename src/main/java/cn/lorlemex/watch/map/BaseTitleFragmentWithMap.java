/*
 * Adds a title bar to the map fragment. After the view is created, it looks up title_layout and
 * fills in its title, button texts, button images and click listeners from overridable hooks. By
 * default the texts are empty, the image ids are 0, the left button calls backPressed and the
 * right button gets no listener.
 */
package cn.lorlemex.watch.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.util.LogUtil;

/**
 * Fragment基类 -- 含地图 & 标题栏
 */
public abstract class BaseTitleFragmentWithMap extends BaseMapFragment {

    protected CommonTitleBar mTitleBar;    //标题栏

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = (CommonTitleBar) findViewById(R.id.title_layout);

        // If the layout has no title bar, the error is only logged and getTitleBar returns null.
        if (mTitleBar == null) {
            LogUtil.e("Not Found Title Layout");
        }else {
            mTitleBar.setLeftBtnOnclickListener(leftBtnClick());
            mTitleBar.setRightBtnOnclickListener(rightBtnClick());

            mTitleBar.setTitleTxt(getTitleTxt());
            mTitleBar.setLeftTxtBtn(getLeftTxt());
            mTitleBar.setRightTxtBtn(getRightTxt());
            mTitleBar.setLeftButtonImg(getLeftImg());
            mTitleBar.setRightButtonImg(getRightImg());
        }
    }

    /**
     * 子类可以获取标题栏控件,自行处理
     *
     * @return 标题栏控件
     */
    public CommonTitleBar getTitleBar() {
        return mTitleBar;
    }

    protected int getLeftImg() {
        return 0;
    }

    protected String getLeftTxt() {
        return "";
    }

    protected int getRightImg() {
        return 0;
    }

    protected String getTitleTxt() {
        return "";
    }

    protected String getRightTxt() {
        return "";
    }

    protected View.OnClickListener leftBtnClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        };
    }

    protected View.OnClickListener rightBtnClick() {
        return null;
    }
}
