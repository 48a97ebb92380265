/*
 * Launches directions in an external map app. amapNavi and baiduNavi build a deep-link URI when
 * the app is installed and a mobile web URL otherwise, while amapNaviKeyword always uses the app
 * link. The install checks go through DeviceUtil with the application instance rather than the
 * caller's context. Each method ends by starting an activity from the given context.
 */
package cn.lorlemex.watch.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.util.DeviceUtil;
import cn.lorlemex.watch.util.LogUtil;

import com.baidu.mapapi.model.LatLng;

import java.net.URISyntaxException;

/**
 * 启动第三方导航
 */
public class NaviHelper {

    /**
     * 打开高德地图导航功能
     */
    public static void amapNavi(Context context, LatLng myLatLng, LatLng endLatLng, String strName, String cityName) {
        // bd09(百度地图的经纬度) -> gcj02
        LatLng ggEndLatLng = BaiduMapHelper.bdDecrypt(endLatLng);
        // Both points are converted before the branch: the app link uses only the destination,
        // while the web link passes both ends.
        LatLng ggMyLatLng = BaiduMapHelper.bdDecrypt(myLatLng);
        if (isAmapInstalled()) {
            String uriString = "androidamap://navi?sourceApplication=watch&dev=0&style=2" + "&lat=" + ggEndLatLng.latitude + "&lon=" + ggEndLatLng.longitude + "&sname=我的位置" + "&dname=" + strName;
            LogUtil.d(uriString);

            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
            // Setting the package restricts the intent to that app instead of letting any handler
            // of the URI take it.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } else {
            String uriString = "http://m.amap.com/?from=" + ggMyLatLng.latitude + "," + ggMyLatLng.longitude + "(我的位置)&to=" + ggEndLatLng.latitude + "," + ggEndLatLng.longitude + "(" + strName + ")";
            LogUtil.d(uriString);
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
            context.startActivity(intent);
        }
    }

    /**
     * 打开高德地图导航功能（根据关键字）
     */
    public static void amapNaviKeyword(Context context, String keyword) {
        // Sent to the same package as amapNavi's app branch, with the destination looked up by
        // keyword instead of by coordinates.
        String uriString = "androidamap://keywordNavi?sourceApplication=watch"
                + "&style=2" // 可选。算路方式。0驾车1公交2步行3骑行
                + "&keyword=" + keyword; // 必选。搜索关键字。
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 打开百度地图导航功能
     */
    public static void baiduNavi(Context context, LatLng myLatLng, LatLng endLatLng, String strName, String cityName) {
        try {
            Intent intent;
            if (isBaiduMapInstalled()) {
                // Coordinates are passed as bd09 without conversion. Intent.parseUri with
                // URI_INTENT_SCHEME takes the bdapp scheme and the package from the #Intent
                // fragment, and the name is URI-encoded because it sits inside the query.
                String uriString = "intent://map/direction?origin=latlng:" + myLatLng.latitude + "," + myLatLng.longitude + "|name:我的位置" + "&destination=latlng:" + endLatLng.latitude + "," + endLatLng.longitude + "|name:" + Uri.encode(strName) + "&mode=driving" + "&region=" + "&src=lorlemex|watch#Intent;" + "scheme=bdapp;package=com.baidu.BaiduMap;end";
                LogUtil.d(uriString);
                intent = Intent.parseUri(uriString, Intent.URI_INTENT_SCHEME);
            } else {
                // 若手机没有安装百度地图客户端，通过网页方式调起百度地图进行导航
                String uriString = "http://api.map.baidu.com/direction?origin=latlng:" + myLatLng.latitude + "," + myLatLng.longitude + "|name:我的位置" + "&destination=latlng:" + endLatLng.latitude + "," + endLatLng.longitude + "|name:" + Uri.encode(strName) + "&mode=driving" + "&region=" + cityName + "&src=lorlemex|watch&output=html&output=html";
                LogUtil.d(uriString);
                intent = new Intent("android.intent.action.VIEW", Uri.parse(uriString));
            }

            // If the URI fails to parse, the URISyntaxException below is caught and its stack
            // trace printed, and no activity is started.
            context.startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static boolean isBaiduMapInstalled() {
        // Checks against the application instance, so it needs no context from the caller.
        return DeviceUtil.isInstalled(AppApplication.getInstance(), "com.baidu.BaiduMap");
    }

    public static boolean isAmapInstalled() {
        return DeviceUtil.isInstalled(AppApplication.getInstance(), "com.autonavi.minimap");
    }

}
