/*
 * Launches turn-by-turn navigation in the Baidu or AMap app, falling back to that service's mobile
 * web page when the app is not installed. showNavDialog lets the user pick one of the two. The
 * Baidu path converts both points from GCJ-02 to Baidu coordinates with LatLngConvertUtil before
 * building its URI, while the AMap path passes them unchanged. Installation is checked by package
 * name, and the same package names are set on the app intents so that only the target app handles
 * them.
 */
package cn.lorlemex.watch.map.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.convert.LatLngConvertUtil;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.DeviceUtil;
import cn.lorlemex.watch.util.LogUtil;
import cn.lorlemex.watch.util.MyViewUtils;

import com.amap.api.maps.model.LatLng;

import java.net.URISyntaxException;

public class NavHelper {

    /**
     * 显示导航选择对话框
     *
     * @param myLatLng    我当前的位置
     * @param desLatLng   目的地
     * @param desName     目的地名字
     * @param desLocation 目的地城市
     * @return Dialog 对话框，需手动dismiss
     */
    public static Dialog showNavDialog(Activity activity, LatLng myLatLng, LatLng desLatLng, String desName, String desLocation) {
        // Stays null, and is returned as null, when the activity is missing or finishing or when
        // building the dialog throws.
        Dialog mDialog = null;
        if (activity != null && !activity.isFinishing()) {
            try {
                // Builds a bottom dialog at the shared dialog width with content height; the last
                // argument is 20 dp converted to pixels.
                final Dialog dialog = DialogHelper.getBottomDialogByWidthAndHeight(activity, DialogHelper.WIDTH_DIALOG, LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(20));
                mDialog = dialog;
                View view = MyViewUtils.inflate(R.layout.dialog_navi);
                TextView tvBaidu = (TextView) view.findViewById(R.id.tv_baidu_navi);
                TextView tvAmap = (TextView) view.findViewById(R.id.tv_amap_navi);
                TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

                tvBaidu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Baidu navigation needs a start point in both of its branches, so without
                        // one the tap only closes the dialog.
                        if (myLatLng != null) {
                            baiduNav(activity, myLatLng, desLatLng, desName, desLocation);
                        }
                    }
                });
                tvAmap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Without a start point, only the installed app can navigate (the web
                        // fallback needs one), so otherwise the choice only closes the dialog.
                        if (myLatLng != null || isAmapInstalled()) {
                            amapNav(activity, myLatLng, desLatLng, desName);
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() also fires any cancel listener set on the dialog before
                        // dismissing it.
                        dialog.cancel();
                    }
                });
                dialog.setContentView(view);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while inflating or showing leaves the caller with null rather than a
                // half-built dialog.
                mDialog = null;
            }
        }
        return mDialog;
    }

    /**
     * Start To Navigating by amap
     *
     * @param context
     * @param callerPt
     *            起点经纬度
     * @param destPt
     *            终点经纬度
     * @param destName
     *            终点位置名称
     */
    public static void amapNav(Context context, LatLng callerPt, LatLng destPt, String destName) {
        // The app branch sends only the destination and labels the start as my location, so the
        // app starts from the device's own position. callerPt is read only in the web branch.
        if (isAmapInstalled()) {
            String uri = "androidamap://navi?sourceApplication=watch"
                    + "&dev=0"
                    + "&style=2" // 路径规划方式
                    + "&lat=" + destPt.latitude + "&lon=" + destPt.longitude // 终点纬度，经度
                    + "&sname=我的位置&dname=" + destName; // 终点名称

            LogUtil.d(uri);
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uri));
            // Restricting the intent to the AMap package keeps other apps from handling the
            // androidamap scheme.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } else {
            // In the web fallback, from and to are written as "lat,lon(name)" pairs.
            String uri = "http://m.amap.com/?from=" + callerPt.latitude + "," + callerPt.longitude + "(我的位置)&to=" + destPt.latitude + "," + destPt.longitude + "("
                    + destName + ")";
            LogUtil.d(uri);
            Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uri));
            context.startActivity(intent);
        }
    }

    /**
     * Start To Navigating by baidu
     *
     * @param context
     * @param callerPt
     * @param destPt
     * @param destName
     * @param destLocation
     */
    public static void baiduNav(Context context, LatLng callerPt, LatLng destPt, String destName, String destLocation) {
        try {
            // Both points are switched to Baidu coordinates for Baidu's app and web page. The
            // converted values replace the parameters for the rest of the method.
            callerPt = LatLngConvertUtil.convertLatLng(callerPt);
            destPt = LatLngConvertUtil.convertLatLng(destPt);
            Intent intent;
            if (isBaiduMapInstalled()) {
                // destName is percent-encoded with Uri.encode, so spaces or separators in it
                // cannot break the query.
                String uri = "intent://map/direction?" +
                        "origin=latlng:" + callerPt.latitude + "," + callerPt.longitude + "|name:我的位置" + // 起点
                        "&destination=latlng:" + destPt.latitude + "," + destPt.longitude + "|name:" + Uri.encode(destName) + // 终点
                        "&mode=driving" + // 导航路线方式
                        "&region=" + // 检索区域
                        "&src=lorlemex|watch" +
                        "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
                LogUtil.d(uri);
                // URI_INTENT_SCHEME parses the #Intent;...;end part, so the resulting intent
                // carries the bdapp scheme and the Baidu package. A malformed string throws
                // URISyntaxException, which is caught below and ends the method without
                // navigating.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } else {
                // 如果百度地图没有安装，此时会转到百度网页地图中显示
                String uri = "http://api.map.baidu.com/direction?" +
                        "origin=latlng:" + callerPt.latitude + "," + callerPt.longitude + "|name:我的位置" + // 起点
                        "&destination=latlng:" + destPt.latitude + "," + destPt.longitude + "|name:" + Uri.encode(destName) + // 终点
                        "&mode=driving" + // 导航路线方式
                        "&region=" + destLocation + // 检索区域
                        "&src=lorlemex|watch" +
                        "&output=html" +
                        "&output=html";
                LogUtil.d(uri);
                // The web fallback opens the page with a plain VIEW intent. Unlike the app URI, it
                // fills region with destLocation.
                intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uri));
            }
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts AMap's keyword navigation with the raw keyword in the query. Unlike amapNav, there is
     * no install check or web fallback here.
     */
    public static void amapNavKeyword(Context context, String keyword) {
        String uri = "androidamap://keywordNavi?sourceApplication=watch&style=2&keyword=" + keyword;
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse(uri));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static boolean isBaiduMapInstalled() {
        // Checks for the same package name that baiduNav's intent URI targets.
        return DeviceUtil.isInstalled(AppApplication.getInstance(), "com.baidu.BaiduMap");
    }

    public static boolean isAmapInstalled() {
        // Checks for the same package name that amapNav and amapNavKeyword set on their intents.
        return DeviceUtil.isInstalled(AppApplication.getInstance(), "com.autonavi.minimap");
    }
}
