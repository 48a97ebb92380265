/*
 * Builds Baidu map overlay descriptions for a safe-area view and for device and user markers, plus
 * a camera update that centres on a point at zoom 15. Each marker method returns a list of
 * MarkerOptions placed at one position with anchor (0.5, 0.5), so the portrait, an optional
 * rotated arrow and a frame image all centre on the same point; the caller adds the list to the
 * map. The bitmap-based methods share one pipeline: a portrait is scaled to an imgRadius-pixel
 * square and cropped to a circle, and frames are scaled to a radius-pixel square. When no portrait
 * bitmap is given, a theme-selected default mipmap goes through that same pipeline. All members
 * are static and keep no state.
 */
package cn.lorlemex.watch.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.util.BitmapUtil;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ResUtil;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class WBDConfig {

    /*
     *安全区域
     */

    /**
     * get center circle options
     *
     * @param latLng
     * @return
     */
    public static OverlayOptions safeAreaCircleOptions(LatLng latLng, int radius) {
        // Outer safe-area disk: a translucent fill with a 1 dp outline; radius is passed to
        // CircleOptions unchanged.
        return new CircleOptions()
                .fillColor(ResUtil.getColor(R.color.color_4D9CD20A))
                .center(latLng) //圆心位置
                .radius(radius)
                .stroke(new Stroke(DensityUtil.dip2px(1), ResUtil.getColor(R.color.color_91C20C)))
                .visible(true);
    }

    /**
     * get center circle options
     * <p>
     * 圆圈中最小的那个圆圈
     *
     * @param latLng
     * @return
     */
    public static OverlayOptions safeAreaMinCircleOptions(LatLng latLng, int radius) {
        // Differs from safeAreaCircleOptions only in its fill colour resource and a 2 dp outline
        // instead of 1 dp.
        return new CircleOptions()
                .fillColor(ResUtil.getColor(R.color.color_9CD20A))
                .center(latLng) //圆心位置
                .radius(radius)
                .stroke(new Stroke(DensityUtil.dip2px(2), ResUtil.getColor(R.color.color_91C20C)))
                .visible(true);
    }


    /**
     * Anchor (0.5, 0.5) puts the centre of the point icon, not its bottom edge, on latLng.
     */
    public static OverlayOptions safeAreaMarkerOptions(LatLng latLng) {
        return new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_safearea_point)).anchor(0.5f, 0.5f);
    }

    public static MapStatusUpdate centerMapStatus(LatLng center) {
        // Zoom is fixed at 15 whatever the area's size; the other status values keep the builder
        // defaults.
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(center)
                .zoom(15)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        return mapStatusUpdate;

    }

    /**
     * get baby/android node options
     *
     * @param base
     * @return
     */
    public static List<OverlayOptions> babyMarkerOptions(Context context, LatLng base, String headIcon, float bearing, int level) {
        // All three markers share the position base, and the list order is the order they are
        // added. The photo marker shows the rounded portrait loaded from headIcon, the arrow is
        // turned by bearing, and the frame is a fixed mipmap.
        List<OverlayOptions> list = new ArrayList<>();

        // The portrait is a Fresco SimpleDraweeView with a default hierarchy that is never
        // attached to a window; it exists only so fromView can turn it into the marker icon.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        SimpleDraweeView portraitIv = new SimpleDraweeView(context);
        // -1, -1 are MATCH_PARENT for width and height.
        portraitIv.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        portraitIv.setHierarchy(hierarchy);


        portraitIv.setImageURI(Uri.parse(headIcon));
        RoundingParams roundingParams = portraitIv.getHierarchy().getRoundingParams();
        // A new circle RoundingParams is made only when the hierarchy has none; any params already
        // present are reused as they are.
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
        }
        portraitIv.getHierarchy().setRoundingParams(roundingParams);

        MarkerOptions babyOptions = new MarkerOptions().position(base)
                .icon(BitmapDescriptorFactory
                        .fromView(portraitIv)).anchor(0.5f, 0.5f);
        list.add(babyOptions);
        // Only the arrow is turned by bearing; the photo and the frame stay upright.
        MarkerOptions arrowOption = new MarkerOptions().position(base)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_photobox_arrow)).anchor(0.5f, 0.5f)
                .rotate(bearing);
        list.add(arrowOption);

        int resourceId = R.mipmap.icon_photobox_none;
        MarkerOptions powerOption = new MarkerOptions().position(base)
                .icon(BitmapDescriptorFactory
                        .fromResource(resourceId)).anchor(0.5f, 0.5f);
        list.add(powerOption);
        return list;
    }

    /**
     * get baby/android node options
     *
     * @param base
     * @return
     */
    public static List<OverlayOptions> babyMarkerOptions(LatLng base, Bitmap portraitBmp, float bearing, int bgId) {
        // Default sizes: the arrow and frame squares are 60 dp and the portrait 44 dp, each
        // converted to pixels; the arrow is shown.
        return babyMarkerOptions(base, portraitBmp,
                DensityUtil.dip2px(60), DensityUtil.dip2px(44),
                bearing, bgId, true);
    }

    /**
     * get baby/android node options
     *
     * @param base
     * @return
     */
    public static List<OverlayOptions> babyMarkerOptionsWithoutArrow(LatLng base, Bitmap portraitBmp, float bearing, int bgId) {
        // Uses the same sizes as the arrowed overload but passes isShowArrow false, so bearing has
        // no effect on the returned list.
        return babyMarkerOptions(base, portraitBmp,
                DensityUtil.dip2px(60), DensityUtil.dip2px(44),
                bearing, bgId, false);
    }

    /**
     * get baby/android node options
     *
     * @param base
     * @param portraitBmp
     * @param radius
     * @param imgRadius
     * @return
     */
    public static List<OverlayOptions> babyMarkerOptions(LatLng base, Bitmap portraitBmp,
                                                         int radius, int imgRadius,
                                                         float bearing, int bgId, boolean isShowArrow) {
        // The list holds zero to three entries in the order portrait, arrow, frame; any layer
        // whose bitmap comes back null is skipped, so callers should not rely on fixed index
        // positions.
        List<OverlayOptions> list = new ArrayList<>();

        Bitmap bitmap;
        if (portraitBmp == null) {
            // With no supplied portrait, the default is resolved through ThemeHelper from
            // device_portrait_def and gets the same scaling and circular crop.
            bitmap = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def), imgRadius);
        } else {
            // imgRadius is passed as both width and height, so the circular crop is taken from a
            // square image.
            bitmap = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBmp, imgRadius, imgRadius), imgRadius);
        }
        if (bitmap != null) {
            MarkerOptions babyOptions = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bitmap)).anchor(0.5f, 0.5f);
            list.add(babyOptions);
        }

        if (isShowArrow) {
            // The arrow and frame both use radius, so they are squares of the same size and share
            // a centre because of the 0.5 anchors.
            Bitmap bmp = getBitmapFromResource(R.mipmap.icon_photobox_arrow, radius);
            if (bmp != null) {

                MarkerOptions arrowOption = new MarkerOptions().position(base)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(bmp)).anchor(0.5f, 0.5f)
                        .rotate(bearing);
                list.add(arrowOption);
            }
        }

        // The frame image comes from the caller's bgId; it is not rotated.
        Bitmap bmpBg = getBitmapFromResource(bgId, radius);
        if (bmpBg != null) {
            MarkerOptions powerOption = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bmpBg)).anchor(0.5f, 0.5f);
            list.add(powerOption);
        }
        return list;
    }

    /**
     * get parent node options
     *
     * @param base
     * @return
     */
    public static List<MarkerOptions> userMarkerOptions(LatLng base, Bitmap portraitBmp, float bearing) {
        // Default sizes: a 46 dp frame and a 36 dp portrait, each converted to pixels.
        return userMarkerOptions(base, portraitBmp, DensityUtil.dip2px(46), DensityUtil.dip2px(36),
                bearing);
    }

    public static List<MarkerOptions> userMarkerOptions(LatLng base, Bitmap portraitBmp, int radius,
                                                        int imgRadius, float bearing) {
        // At most two entries, portrait then frame; there is no separate arrow, and the frame
        // itself is turned by bearing.
        List<MarkerOptions> list = new ArrayList<>();

        Bitmap bitmap;
        if (portraitBmp == null) {
            // The default avatar is resolved through ThemeHelper from icon_avatar_boy.
            bitmap = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy), imgRadius);
        } else {
            bitmap = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBmp, imgRadius, imgRadius), imgRadius);
        }

        if (bitmap != null) {
            MarkerOptions babyOptions = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bitmap)).anchor(0.5f, 0.5f);
            list.add(babyOptions);
        }

        Bitmap bmpBg = getBitmapFromResource(R.mipmap.icon_photobox_mum, radius);
        if (bmpBg != null) {
            MarkerOptions powerOption = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bmpBg)).anchor(0.5f, 0.5f)
                    .rotate(bearing);
            list.add(powerOption);
        }
        return list;
    }

    /**
     * get baby/android node options, with line border
     *
     * @param base
     * @return
     */
    public static List<OverlayOptions> circleBorderMarkerOptions(LatLng base, Bitmap portraitBmp, float bearing) {
        // Same default sizes as userMarkerOptions: a 46 dp frame and a 36 dp portrait.
        return circleBorderMarkerOptions(base, portraitBmp, DensityUtil.dip2px(46), DensityUtil.dip2px(36),
                bearing);
    }

    /**
     * get baby/android node options, with line border
     *
     * @param base
     * @param portraitBmp
     * @param radius
     * @param imgRadius
     * @return
     */
    public static List<OverlayOptions> circleBorderMarkerOptions(LatLng base, Bitmap portraitBmp, int radius,
                                                                 int imgRadius, float bearing) {
        // Same steps as userMarkerOptions, except the default portrait comes from
        // device_portrait_def, the frame is icon_photobox_mum_2 and the list type is
        // OverlayOptions.
        List<OverlayOptions> list = new ArrayList<>();

        Bitmap bitmap;
        if (portraitBmp == null) {
            bitmap = getDefPortraitFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def), imgRadius);
        } else {
            bitmap = BitmapUtil.createCircleImage(BitmapUtil.zoomBitmap(portraitBmp, imgRadius, imgRadius), imgRadius);
        }

        if (bitmap != null) {
            MarkerOptions babyOptions = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bitmap)).anchor(0.5f, 0.5f);
            list.add(babyOptions);
        }

        Bitmap bmpBg = getBitmapFromResource(R.mipmap.icon_photobox_mum_2, radius);
        if (bmpBg != null) {
            MarkerOptions powerOption = new MarkerOptions().position(base)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(bmpBg)).anchor(0.5f, 0.5f)
                    .rotate(bearing);
            list.add(powerOption);
        }
        return list;
    }

    /**
     * Decodes the resource and passes radius as both target width and height, giving a square
     * bitmap.
     */
    public static Bitmap getBitmapFromResource(int resourceId, int radius) {
        Bitmap bitmap = BitmapUtil.getBitmapFromResource(resourceId);
        return BitmapUtil.zoomBitmap(bitmap, radius, radius);
    }

    /**
     * Scales first and then crops to a circle, the same steps used for supplied portraits, so
     * default and custom portraits come out the same size.
     */
    public static Bitmap getDefPortraitFromResource(int resourceId, int imgRadius) {

        Bitmap bitmap = getBitmapFromResource(resourceId, imgRadius);
        bitmap = BitmapUtil.createCircleImage(bitmap, imgRadius);
        return bitmap;
    }

}
