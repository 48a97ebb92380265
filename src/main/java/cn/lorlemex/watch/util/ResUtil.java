package cn.lorlemex.watch.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import cn.lorlemex.netapi.NetApi;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Resources of the application; strings and colours come through cn.lorlemex.netapi.utils.ResUtil.
 */
public class ResUtil {

    public static String getString(int id) {
        return cn.lorlemex.netapi.utils.ResUtil.getString(id);
    }

    public static int getColor(int id) {
        return cn.lorlemex.netapi.utils.ResUtil.getColor(id);
    }

    public static String[] getStringArray(int id) {
        return NetApi.getContext().getResources().getStringArray(id);
    }

    public static int[] getIntArray(int id) {
        return NetApi.getContext().getResources().getIntArray(id);
    }

    /**
     * A Fresco "res://" uri of a resource of this app, for SimpleDraweeView.setImageURI.
     */
    public static Uri getMipmapUri(int id) {
        return Uri.parse("res://" + NetApi.getContext().getPackageName() + "/" + id);
    }

    /**
     * Shows a bitmap that is already in memory, in place of whatever image the view had loaded.
     */
    public static void setHierarchyByBitmap(SimpleDraweeView view, Bitmap bitmap) {
        view.setController(null);
        view.getHierarchy().setPlaceholderImage(new BitmapDrawable(view.getResources(), bitmap));
    }
}
