/*
 * Builds the map marker that shows a portrait. Static factories draw a circular photo (or a themed
 * default mipmap) together with a frame and an optional rotated arrow, all centred on one square
 * canvas, and wrap the result in centre-anchored MarkerOptions. A factory or the setters must run
 * before addOverlayOnMap, which places the marker and tags it with a MarkerExt carrying the
 * precision text. getInfoWindow later reads that tag back to fill the precision popup, and
 * removeFromMap takes the placed marker off the map.
 */
package cn.lorlemex.watch.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.util.BitmapUtil;
import cn.lorlemex.watch.util.DensityUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class PortraitOverlay {

    private MarkerOptions portraitMarkerOptions;
    private Marker marker;
    private String locatePrecisionStr;

    /**
     * True only when a factory or setPortraitMarkerOptions has supplied options; after clear() it
     * returns false.
     */
    public static boolean isValid(PortraitOverlay portraitOverlay){
        return portraitOverlay != null && portraitOverlay.getPortraitMarkerOptions() != null;
    }

    /**
     * Needs portraitMarkerOptions set first. The MarkerExt tag lets getInfoWindow recognise this
     * marker among all map markers; its extModel is null when no precision text was set.
     */
    public void addOverlayOnMap(AMap mMap) {
        if (mMap != null) {
            marker = mMap.addMarker(portraitMarkerOptions);
            MarkerExt markerExt = new MarkerExt(MarkerExt.TYPE_MARKER_PORTRAIT);
            markerExt.extModel = locatePrecisionStr;
            marker.setObject(markerExt);
        }
    }

    public void removeFromMap() {
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Returns null for every marker that is not tagged as a portrait, so the caller can try other
     * overlay types.
     */
    public static View getInfoWindow(Context context, Marker marker) {
        if (context == null || marker == null || marker.getObject() == null ||
                !(marker.getObject() instanceof MarkerExt)
                || ((MarkerExt) marker.getObject()).type != MarkerExt.TYPE_MARKER_PORTRAIT) {
            return null;
        }

        String locatePrecisionStr = null;
        // A null extModel fails instanceof. For example, babyPortraitOverlay passes "", so the
        // setter is never called, the tag holds null, and no popup is shown.
        if (((MarkerExt) marker.getObject()).extModel instanceof String){
            locatePrecisionStr = (String) ((MarkerExt) marker.getObject()).extModel;
        } else {
            return null;
        }
        View infoView = LayoutInflater.from(context).inflate(R.layout.popup_loacte_precision, null);

        /**
         * 通过infoView 获取自定义View中的对应组件，并对组件进行设置
         */
        TextView mTVInfoLocatePrecision = (TextView) infoView.findViewById(R.id.tv_locate_precision);
        mTVInfoLocatePrecision.setText(locatePrecisionStr);
        return infoView;
    }

    /**
     * Drops only the options; a marker already on the map stays until removeFromMap.
     */
    public void clear() {
        portraitMarkerOptions = null;
    }

    public MarkerOptions getPortraitMarkerOptions() {
        return portraitMarkerOptions;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setPortraitMarkerOptions(MarkerOptions portraitMarkerOptions) {
        this.portraitMarkerOptions = portraitMarkerOptions;
    }

    public void setLocatePrecisionStr(String locatePrecisionStr) {
        this.locatePrecisionStr = locatePrecisionStr;
    }

    public String getLocatePrecisionStr() {
        return locatePrecisionStr;
    }

    /**
     * Uses a 60dp frame and a 44dp photo, draws the arrow, and passes empty precision text, so
     * this marker gets no info window.
     */
    public static PortraitOverlay babyPortraitOverlay(LatLng center, Bitmap portraitBitmap, float rotate, int batteryLevelResId) {
            int radius = DensityUtil.dip2px(60);
            int portraitRadius = DensityUtil.dip2px(44);
            return babyPortraitOverlay(center, portraitBitmap, radius, portraitRadius, rotate, batteryLevelResId, "", true);
    }

    public static PortraitOverlay babyPortraitOverlayWithoutArrow(LatLng center, Bitmap portraitBitmap, float rotate, int batteryLevelResId, String locatePrecisionStr) {
        int radius = DensityUtil.dip2px(60);
        int portraitRadius = DensityUtil.dip2px(44);
        return babyPortraitOverlay(center, portraitBitmap, radius, portraitRadius, rotate, batteryLevelResId, locatePrecisionStr, false);
    }

    /**
     * Uses a smaller 46dp frame and 36dp photo with a fixed frame image in place of a battery
     * level, and no arrow.
     */
    public static PortraitOverlay babySOSPortraitOverlay(LatLng center, Bitmap portraitBitmap, float rotate, String locatePrecisionStr) {
        int radius = DensityUtil.dip2px(46);
        int portraitRadius = DensityUtil.dip2px(36);
        return babyPortraitOverlay(center, portraitBitmap, radius, portraitRadius, rotate, R.mipmap.icon_photobox_mum_2, locatePrecisionStr, false);
    }

    /**
     * Layers are drawn in array order, each over the last: arrow at the bottom, then the photo,
     * then the battery frame on top. Every layer is scaled to fit inside the radius-by-radius
     * canvas.
     */
    public static PortraitOverlay babyPortraitOverlay(LatLng center, Bitmap portraitBitmap, int radius, int portraitRadius, float rotate, int batteryLevelResId, String locatePrecisionStr, boolean isShowArrow) {
        PortraitOverlay portraitOverlay = new PortraitOverlay();
        Bitmap portraitPic = null;
        if (portraitBitmap == null) {
            portraitPic = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def), portraitRadius);
        } else {
            portraitPic = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBitmap, portraitRadius, portraitRadius), portraitRadius);
        }

        Bitmap defPortraitFrame = getBitmapFromResource(batteryLevelResId, radius);
        Bitmap portraitFrame = null;
        if (isShowArrow) {
            portraitFrame = getBitmapFromResource(R.mipmap.icon_photobox_arrow, radius);
            if (portraitFrame != null) {
                // The (int) cast truncates the angle, so 45.9 becomes 45 degrees.
                portraitFrame = BitmapUtil.rotateBitmap(portraitFrame, (int) rotate);
            }
        }

        // When the arrow is off, or its resource fails to load, only the photo and frame layers
        // are composed.
        Bitmap portraitBitmapCombined = genPortraitBitmap(radius, radius, portraitFrame == null ? new Bitmap[]{portraitPic, defPortraitFrame} : new Bitmap[]{portraitFrame, portraitPic, defPortraitFrame});
        MarkerOptions portraitMarkerOptions = new MarkerOptions().position(center)
                .icon(BitmapDescriptorFactory.fromBitmap(portraitBitmapCombined))
                .anchor(0.5f, 0.5f);
        // The title and field are set only for non-empty text, which is what makes getInfoWindow
        // return null for an empty string.
        if (!TextUtils.isEmpty(locatePrecisionStr)) {
            portraitMarkerOptions.title(locatePrecisionStr);
            portraitOverlay.setLocatePrecisionStr(locatePrecisionStr);
        }
        portraitOverlay.setPortraitMarkerOptions(portraitMarkerOptions);

        return portraitOverlay;
    }

    /**
     * Uses a 42dp frame and a 34dp photo.
     */
    public static PortraitOverlay userPortraitOverlay(LatLng center, Bitmap portraitBitmap, float rotate) {
        int radius = DensityUtil.dip2px(42);
        int portraitRadius = DensityUtil.dip2px(34);
        return userPortraitOverlay(center, portraitBitmap, radius, portraitRadius, rotate);
    }

    /**
     * Here the frame itself is rotated and drawn over the photo; there is no separate arrow or
     * battery layer.
     */
    public static PortraitOverlay userPortraitOverlay(LatLng center, Bitmap portraitBitmap, int radius, int portraitRadius, float rotate) {
        PortraitOverlay portraitOverlay = new PortraitOverlay();
        Bitmap portraitPic = null;
        if (portraitBitmap == null) {
            portraitPic = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy), portraitRadius);
        } else {
            portraitPic = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBitmap, portraitRadius, portraitRadius), portraitRadius);
        }
        Bitmap portraitFrame = getBitmapFromResource(R.mipmap.icon_photobox_mum, radius);
        if (portraitFrame != null) {
            portraitFrame = BitmapUtil.rotateBitmap(portraitFrame, (int)rotate);
        }
        Bitmap portraitBitmapCombined = genPortraitBitmap(radius, radius, new Bitmap[]{portraitPic, portraitFrame});
        MarkerOptions portraitMarkerOptions = new MarkerOptions().position(center)
                .icon(BitmapDescriptorFactory.fromBitmap(portraitBitmapCombined))
                .anchor(0.5f, 0.5f);
        portraitOverlay.setPortraitMarkerOptions(portraitMarkerOptions);

        return portraitOverlay;
    }

    /**
     * Scales the decoded resource to a square of radius pixels per side, whatever its aspect
     * ratio.
     */
    public static Bitmap getBitmapFromResource(int resId, int radius) {
        return BitmapUtil.zoomBitmap(BitmapUtil.getBitmapFromResource(resId), radius, radius);
    }

    /**
     * The resource is first scaled to radius by radius, then cut to a circle of the same size.
     */
    public static Bitmap getDefPortraitFromResource(int resId, int radius) {
        return BitmapUtil.createCircleImage(PortraitOverlay.getBitmapFromResource(resId, radius), radius);
    }

    public static Bitmap getDefUserPortraitFromResource(int radius) {
        return PortraitOverlay.getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy), radius);
    }

    public static Bitmap getDefUserPortraitFromResource() {
        return PortraitOverlay.getDefUserPortraitFromResource(DensityUtil.dip2px(34));
    }

    /**
     * Draws each bitmap centred on a new transparent canvas, in order. A null layer, or one wider
     * or taller than the canvas, is skipped rather than cropped. Returns null for an empty array
     * or a non-positive size.
     */
    private static Bitmap genPortraitBitmap(int tagWidth, int tagHeight, Bitmap... bitmaps) {
        if (bitmaps == null || bitmaps.length == 0 || tagWidth <= 0 || tagHeight <= 0) {
            return null;
        }

        Bitmap tagBitmap = Bitmap.createBitmap(tagWidth, tagHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(tagBitmap);

        for (Bitmap bitmap : bitmaps) {
            if (bitmap == null) {
                continue;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > tagWidth || height > tagHeight) {
                continue;
            }

            // The offset is half the leftover space, so a 120-pixel canvas and an 88-pixel photo
            // give (120-88)>>1 = 16. A layer of equal size goes at 0.
            cv.drawBitmap(bitmap, tagWidth == width ? 0 : (tagWidth - bitmap.getWidth()) >> 1,
                    tagHeight == height ? 0 : (tagHeight - bitmap.getHeight()) >> 1, null);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return tagBitmap;
    }

}
