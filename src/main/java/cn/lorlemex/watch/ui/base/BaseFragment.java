/*
 * Base fragment that inflates a layout chosen by the subclass, opens other fragments through
 * intents from ReusingActivityHelper with slide transitions, keeps one loading dialog at a time,
 * and tracks network request tags so they are cancelled when the page pauses. onResume creates the
 * tag list, requestApi and cacheRequestTag add to it, and onPause cancels every tag in it and
 * drops the list. onStart and onDestroy keep AppApplication.mTaskTopFragment pointing at the last
 * started fragment, and onResume and onPause report page start and end to StatisticsUtil under the
 * class's simple name.
 */
package cn.lorlemex.watch.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.inf.FragmentAnimation;
import cn.lorlemex.watch.ui.inf.FragmentTransition;
import cn.lorlemex.watch.ui.reuse.ReusingActivityHelper;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment基类
 */
public abstract class BaseFragment extends Fragment implements FragmentTransition, FragmentAnimation {
    /**
     * This fragment's own tags, cancelled when it pauses. It is null from onPause until the next
     * onResume unless cacheRequestTag recreates it.
     */
    protected List<String> requestTagList;
    /**
     * Root view stored in onViewCreated; findViewById returns null until then.
     */
    protected ViewGroup mParent;
    /**
     * Kept from onAttach so getContext still has an activity when getActivity returns null.
     */
    protected FragmentActivity mActivity;
    protected boolean isVisibleToUser;
    /**
     * At most one dialog is tracked here; showProgress dismisses the previous one before creating
     * a new one.
     */
    protected Dialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes are not applied
        // against the container.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a ViewGroup, otherwise this throws
        // ClassCastException.
        mParent = (ViewGroup) view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops requests started by this page from running on after it leaves the
        // foreground; the list is set to null rather than cleared.
        if (requestTagList != null) {
            if (requestTagList.size() > 0) {
                for (String requestTag : requestTagList) {
                    BaseApi.cancel(requestTag);
                }
            }
            requestTagList = null;
        }
        //统计
        StatisticsUtil.onPageEnd(getContext(),getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is created only when missing, so tags that cacheRequestTag added while the
        // fragment was paused are kept.
        if (requestTagList == null) {
            requestTagList = new ArrayList<String>();
        }
        //统计
        StatisticsUtil.onPageStart(getContext(), getClass().getSimpleName());
    }

    public void startActivity(Class<? extends Activity> clzz) {
        startActivity(new Intent(getContext(), clzz));
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz) {
        this.startFragment(clzz, null);
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz, Bundle bundle) {
        // A null builder means nothing is started and no transition is applied; otherwise the
        // intent hosts clzz with the given bundle.
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivity(builder.setFragment(clzz, bundle).build());
            final Activity activity = this.getActivity();
            if (activity != null) {
                // The slide-in animation is set after startActivity, which is when
                // overridePendingTransition takes effect.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }

    @Override
    public void startFragment(Class<? extends Fragment> clzz, int flags) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            // Same as the bundle variant, but the caller's intent flags are added and no arguments
            // are passed.
            super.startActivity(builder.addIntentFlags(flags).setFragment(clzz, null).build());
            final Activity activity = this.getActivity();
            if (activity != null) {
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }


    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, int requestCode) {
        this.startFragmentForResult(clzz, null, requestCode);
    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> clzz, Bundle bundle, int requestCode) {
        ReusingActivityHelper.IntentBuilder builder = ReusingActivityHelper.builder(this);
        if (builder != null) {
            super.startActivityForResult(builder.setFragment(clzz, bundle).build(), requestCode);
            final Activity activity = this.getActivity();
            if (activity != null) {
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }


    @Override
    public void onFinish() {
        final Activity activity = this.getActivity();
        if (activity != null) {
            activity.overridePendingTransition(R.anim.push_out, R.anim.push_right_out);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the last hint so subclasses can read visibility without calling
        // getUserVisibleHint.
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * 处理返回按键
     *
     * @return 返回真，表示已处理
     */
    public boolean interceptOnBackPressed() {
        return false;
    }

    @Override
    public Context getContext() {
        // Falls back from the current activity to the one saved in onAttach and then to the
        // application context, so a context is still returned after detach.
        Context context = getActivity();
        if (context == null) {
            context = mActivity;
        }
        if (context == null) {
            context = AppApplication.getInstance().getApplicationContext();
        }
        return context;
    }

    public void finish() {
        final Activity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    public void backPressed() {
        final Activity activity = this.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    protected abstract int getLayoutId();

    protected <T extends View> T findViewById(int viewId) {
        // The cast to T is unchecked; a mismatched type fails with ClassCastException where the
        // caller assigns the result.
        return mParent == null ? null : (T) mParent.findViewById(viewId);
    }

    public void showCancelableProgress() {
        showProgress(true, null);
    }

    /**
     * 显示不能取消的进度框
     */
    public void showUnCancelableProgress() {
        showProgress(false, null);
    }

    public void showCancelableProgress(DialogInterface.OnCancelListener onCancelListener) {
        showProgress(true, onCancelListener);
    }

    public void showUnCancelableProgress(DialogInterface.OnCancelListener onCancelListener) {
        showProgress(false, onCancelListener);
    }

    public void showProgress(boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        // One flag controls both cancel on back and cancel on touching outside, and the message is
        // an empty string.
        this.showProgress(cancelable, cancelable, onCancelListener, "");
    }

    public void showProgress(boolean cancelableOnTouchOutside, boolean cancelable, final DialogInterface.OnCancelListener onCancelListener, String message) {
        // Nothing is shown while the fragment has no activity.
        if (getActivity() != null) {
            try {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                        progressDialog = null;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                // DialogHelper takes cancelable before cancelableOnTouchOutside, the reverse of
                // this method's parameter order; any exception while creating the dialog is
                // swallowed.
                progressDialog = DialogHelper.showLoadingDialog(getActivity(), cancelable, cancelableOnTouchOutside, false, message);
                progressDialog.setOnCancelListener(onCancelListener);
            } catch (Exception exception) {

            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // The reference is kept after dismiss, so getProgressDialog still returns the
            // dismissed dialog.
            progressDialog.dismiss();
        }
    }

    public Dialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each fragment that starts becomes the application-wide top fragment.
        AppApplication.mTaskTopFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if this fragment is still the top, so destroying an older fragment does not
        // clear a newer one.
        if (this.equals(AppApplication.mTaskTopFragment)) {
            AppApplication.mTaskTopFragment = null;
        }
        dismissProgress();
    }

    protected <T> ApiRequest requestApiUnCanceled(ParamBuild params, ApiListener<T> listener) {
        // Cache time 0 and the tag is not registered, so onPause does not cancel this request.
        return requestApi(params, listener, 0, false);
    }

    protected <T> ApiRequest requestApi(ParamBuild params, ApiListener<T> listener) {
        return requestApi(params, listener, 0, true);
    }

    protected <T> ApiRequest requestApi(ParamBuild params, ApiListener<T> listener, long cacheTime, boolean canCancel) {
        // The params' cache key is the tag, so two requests with equal params share one tag.
        if (canCancel) cacheRequestTag(params.getCacheKey());
        return BaseApi.requestApi(params, listener, cacheTime);
    }

    protected void cacheRequestTag(String requestTag) {
        cacheRequestTag(requestTag, false);
    }

    /**
     * 将某个请求的类添加到列表，再执行{@link BaseFragment#onPause()}时会取消这个Fragment里面的所有请求
     * @param requestTag 请求时的缓存key
     * @param cancelSameRequest 是否取消相同的请求
     */
    protected void cacheRequestTag(String requestTag, boolean cancelSameRequest) {
        // Empty tags are ignored. Removing and then re-adding keeps one copy at the end; for
        // example, with [a, b], adding a with cancelSameRequest cancels the in-flight a and leaves
        // [b, a].
        if (!TextUtils.isEmpty(requestTag)) {
            if (requestTagList == null) {
                requestTagList = new ArrayList<>();
            }else if (requestTagList.size() > 0) {
                if (requestTagList.remove(requestTag) && cancelSameRequest){
                    BaseApi.cancel(requestTag);
                }
            }
            requestTagList.add(requestTag);
        }
    }

    protected void cancelRequest(String requestTag) {
        // Only tags this fragment registered are cancelled; unknown tags are left alone.
        if(!TextUtils.isEmpty(requestTag) && requestTagList != null && requestTagList.remove(requestTag)){
            BaseApi.cancel(requestTag);
        }
    }
}
