/*
 * Shows a splash image that fades in, then opens the next screen after 3000 ms and closes itself.
 * The delay is a message posted to mHandler, so stopping the activity drops the jump and
 * restarting posts it again. The next screen depends on a stored "First" flag and on whether a
 * local account exists: registration, login, or the main screen.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.PreferenceManager;

public class SplashActivity extends Activity {

    private AnimationSet mAnimationSet;
    private ImageView mIvGuide;
    public static final String EXTRA_KEY_IS_FIRST_ACTIVITY = "isFirstActivity";


    /**
     * Any message, whatever its what value, opens the next screen, and finish() then takes the
     * splash off the back stack.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ToNextPager();
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        initAnimation();
        initView();



    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on the splash: the wait dropped in onStop starts again.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Left (back or another app) before the 3000 ms: the next screen doesn't open behind the user.
        mHandler.removeMessages(0);
    }

    private void initView() {
        mIvGuide = (ImageView) findViewById(R.id.guide_iv);

        mIvGuide.startAnimation(mAnimationSet);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void initAnimation() {
        // With false, each child keeps its own interpolator instead of sharing the set's.
        mAnimationSet = new AnimationSet(false);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(800);
        // Keeps the end alpha of 1 applied after the 800 ms fade.
        alphaAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(alphaAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    private void ToNextPager() {
        Intent starter;
        // A missing key reads as true, so with no stored flag the user goes to registration.
        boolean isFirst = PreferenceManager.getInstance().getSharedBoolean("First", true);
        if (isFirst) {
            starter = new Intent(this, RegisterActivity.class);
            starter.putExtra(EXTRA_KEY_IS_FIRST_ACTIVITY, true);
        } else {
            if (LocalAccountHelper.getCurrentUserInfo() == null){
                starter = new Intent(this, LoginActivity.class);
                starter.putExtra(EXTRA_KEY_IS_FIRST_ACTIVITY, true);
            } else {
                // The stored account goes into the static UserManager.mUserInfo before
                // MainActivity starts, which gets no first-activity extra.
                UserManager.mUserInfo=LocalAccountHelper.getCurrentUserInfo();
                 starter = new Intent(this, MainActivity.class);
            }

        }
        startActivity(starter);
    }

}
