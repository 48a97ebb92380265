package cn.lorlemex.watch.util;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

import cn.lorlemex.watch.AppApplication;

/**
 * Views made without a parent.
 */
public class MyViewUtils {

    public static View inflate(@LayoutRes int layoutId) {
        return LayoutInflater.from(AppApplication.getInstance()).inflate(layoutId, null);
    }
}
