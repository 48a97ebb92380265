/*
 * Reads strings, colors and the locale's language and country from the resources of
 * NetApi.getContext(), so NetApi must hold a context before any call.
 */
package cn.lorlemex.netapi.utils;

import cn.lorlemex.netapi.NetApi;

public class ResUtil {
    public static String getString(int id) {
        return NetApi.getContext().getResources().getString(id);
    }
    //获取语言
    public static String getLanguage() {
       return NetApi.getContext().getResources().getConfiguration().locale.getLanguage();
    }
    public static String getCountry() {
        return NetApi.getContext().getResources().getConfiguration().locale.getCountry();
    }
    public static int getColor(int id){
        return  NetApi.getContext().getResources().getColor(id);
    }
}
