/*
 * Shows one Fragment, named by its class in the Intent, inside a FrameLayout built in code, under
 * a fixed tag so that after recreation the restored instance is found instead of a new one being
 * added. Back is offered to that fragment first, and the fragment is told when the activity
 * finishes.
 */
package cn.lorlemex.watch.ui.reuse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.ui.base.BaseFragment;

/**
 * Hosts the Fragment named in the Intent built by {@link ReusingActivityHelper}, with the given
 * arguments. Back goes to the fragment first, and finishing plays the fragment's exit animation.
 */
public class ReusingActivity extends BaseActivity {
    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code with a resource id, because a fragment transaction needs a container id.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.reusing_container);
        setContentView(container);
        if (savedInstanceState != null) {
            // The fragment manager restores the fragment itself.
            mFragment = getSupportFragmentManager().findFragmentByTag(ReusingActivityHelper.EXTRA_FRAGMENT_CLASS);
            if (mFragment != null) {
                return;
            }
        }
        String fragmentClass = getIntent().getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT_CLASS);
        // With no class name there is nothing to show, so the activity closes.
        if (fragmentClass == null) {
            finish();
            return;
        }
        // The arguments bundle is absent when the builder was given none.
        mFragment = Fragment.instantiate(this, fragmentClass,
                getIntent().getBundleExtra(ReusingActivityHelper.EXTRA_FRAGMENT_ARGS));
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), mFragment, ReusingActivityHelper.EXTRA_FRAGMENT_CLASS)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it used the back press, such as a web page stepping back
        // through its history.
        if (mFragment instanceof BaseFragment && ((BaseFragment) mFragment).interceptOnBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The fragment's hook runs after the finish request has been made.
        super.finish();
        if (mFragment instanceof BaseFragment) {
            ((BaseFragment) mFragment).onFinish();
        }
    }
}
