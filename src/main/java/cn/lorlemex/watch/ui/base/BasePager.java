/*
 * Holds a page view for a host activity and builds it lazily: getRootView calls the subclass's
 * initView on first use and then reuses that view. Refreshing is left to subclasses, and the
 * public flags are only declared here.
 */
package cn.lorlemex.watch.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public abstract class BasePager {
    public Activity context;
    public boolean is_load = false; // 是否已经加载
    public boolean loading = false;// 是否正在加载中
    public boolean is_addTitleView = false;// 是否加载了标题

    // 返回按钮
    public ImageButton title_btn_back;
    private View view;// 子类的实现
    private ViewGroup viewGroup;

    public BasePager(Activity context) {
	this.context = context;
    }

    public View getRootView() {
	if (view == null) {
	    view = initView();
	}
	return view;
    };

    public abstract View initView();

    public abstract void refreshView();

}
