package cn.lorlemex.watch.ui.reuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds the Intent that opens {@link ReusingActivity} showing a given Fragment class with its
 * arguments, so a screen written as a Fragment needs no Activity of its own.
 */
public class ReusingActivityHelper {
    static final String EXTRA_FRAGMENT_CLASS = "reusing_fragment_class";
    static final String EXTRA_FRAGMENT_ARGS = "reusing_fragment_args";

    /**
     * @return null when there is no activity to start from
     */
    public static IntentBuilder builder(Activity activity) {
        return activity == null ? null : new IntentBuilder(activity);
    }

    /**
     * @return null while the fragment is not attached to an activity
     */
    public static IntentBuilder builder(Fragment fragment) {
        return fragment == null ? null : builder(fragment.getActivity());
    }

    public static class IntentBuilder {
        private final Intent mIntent;

        private IntentBuilder(Context context) {
            mIntent = new Intent(context, ReusingActivity.class);
        }

        public IntentBuilder addIntentFlags(int flags) {
            mIntent.addFlags(flags);
            return this;
        }

        public IntentBuilder setFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
            mIntent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
            if (args != null) {
                mIntent.putExtra(EXTRA_FRAGMENT_ARGS, args);
            }
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
