/*
 * Extra data attached to a map marker: a kind code from the constants below, the marker's index in
 * its overlay, and one attached model stored either as Serializable or as Parcelable.
 */
package cn.lorlemex.watch.map;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * 扩展的MarkerOptions
 */
public class MarkerExt {

    public static final int TYPE_MARKER_PORTRAIT = 25;        // 婴幼儿
    public static final int TYPE_MARKER_SAFE = 5;             // 安全核心
    public static final int TYPE_MARKER_HISTORY = 15;         // 历史点
    public static final int TYPE_MARKER_POI = 35;             // poi

    public int type;
    public int index; // index in overlay

    // 使用的时候一个只能使用一个
    public Serializable extModel;
    public Parcelable parcelableExtModel;

    public MarkerExt(int type) {
        this.type = type;
    }

}
