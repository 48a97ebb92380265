/*
 * Contract for opening a fragment by its class, optionally with a Bundle of arguments, an int
 * type, or a request code for getting a result back; how the fragment is shown is left to the
 * implementer.
 */
package cn.lorlemex.watch.ui.inf;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * fragment的跳转
 */

public interface FragmentTransition {


    /**
     * 启动fragment
     *
     * @param fragmentClass
     */
    public void startFragment(
            Class<? extends Fragment> fragmentClass);

    /**
     * 启动fragment
     *
     * @param fragmentClass
     */
    public void startFragment(
            Class<? extends Fragment> fragmentClass, Bundle bundle);

    /**
     * Variant that takes an int type in place of a Bundle.
     */
    public void startFragment(
            Class<? extends Fragment> fragmentClass, int type);



    /**
     * 启动fragment，并获得 返回的 结果
     *
     * @param fragmentClass
     * @param requestCode
     */
    public void startFragmentForResult(
            Class<? extends Fragment> fragmentClass, int requestCode);


    void startFragmentForResult(
            Class<? extends Fragment> fragmentClass, Bundle bundle, int requestCode);
}
