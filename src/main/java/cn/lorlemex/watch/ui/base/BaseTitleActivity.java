/*
 * Puts every subclass layout under a shared title bar. onCreate installs the base layout through
 * the superclass, and both setContentView overloads then add the subclass content to the root
 * LinearLayout below the bar instead of replacing the window content. The bar's left button
 * finishes the activity. Subclasses must call super.onCreate before their own setContentView,
 * because mBaseRootView is only assigned there.
 */
package cn.lorlemex.watch.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;

public class BaseTitleActivity extends BaseActivity {

    public CommonTitleBar mTitleLayout;
    public LinearLayout mBaseRootView;
    public View mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly, since this class's own overrides would try to add the base layout
        // into itself.
        super.setContentView(R.layout.activity_base_title);
        mBaseRootView = (LinearLayout) findViewById(R.id.base_title_ll_root);
        mTitleLayout = (CommonTitleBar) findViewById(R.id.title_layout);
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Passing the root as parent with attachToRoot false keeps the layout params from the XML,
        // and the view is then added explicitly.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, mBaseRootView, false);
        mBaseRootView.addView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored, and mContentView keeps its previous value.
        if (view != null) {
            mContentView = view;
            mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mBaseRootView.addView(mContentView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
