// Stand-in for AMap search's PoiSearch (com.amap.api.services.poisearch). AMap's search service
// can't be had here, so this searches a small list of places it holds (GCJ-02 coordinates, as
// AMap uses): a place matches when its name or address contains the keyword (case ignored) and,
// when the query names a city, it lies in that city ("北京" and "北京市" are the same city).
// The answer is posted to the main thread with code 1000 (success), as the service's would be.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;

    private static final Object[][] PLACES = {
            {"天安门", "北京市东城区东长安街", "北京市", 39.908692, 116.397477},
            {"故宫博物院", "北京市东城区景山前街4号", "北京市", 39.916345, 116.397155},
            {"北京站", "北京市东城区毛家湾胡同甲13号", "北京市", 39.902780, 116.427287},
            {"北京大学", "北京市海淀区颐和园路5号", "北京市", 39.992806, 116.310905},
            {"清华大学", "北京市海淀区双清路30号", "北京市", 40.003626, 116.326561},
            {"北京首都国际机场", "北京市顺义区首都机场路", "北京市", 40.079990, 116.603112},
            {"北京市第一实验小学", "北京市西城区前孙公园胡同", "北京市", 39.893760, 116.391210},
            {"外滩", "上海市黄浦区中山东一路", "上海市", 31.240018, 121.490317},
            {"东方明珠", "上海市浦东新区世纪大道1号", "上海市", 31.239703, 121.499718},
            {"人民广场", "上海市黄浦区人民大道", "上海市", 31.232332, 121.475265},
            {"上海市实验小学", "上海市黄浦区文庙路", "上海市", 31.220350, 121.493180},
            {"广州塔", "广州市海珠区阅江西路222号", "广州市", 23.106414, 113.324553},
            {"广州火车站", "广州市越秀区环市西路159号", "广州市", 23.149280, 113.257560},
            {"深圳湾公园", "深圳市南山区滨海大道", "深圳市", 22.517930, 113.954960},
            {"世界之窗", "深圳市南山区深南大道9037号", "深圳市", 22.536340, 113.973700},
            {"西湖", "杭州市西湖区龙井路1号", "杭州市", 30.242865, 120.148681},
    };

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {
        private final String mKeyword;
        private final String mCity;
        private int mPageSize = 20;

        /** category is not used by this stand-in. */
        public Query(String keyword, String category, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }
    }

    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search(mQuery));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query) {
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        String keyword = query.mKeyword == null ? "" : query.mKeyword.trim().toLowerCase(Locale.ROOT);
        String city = cityKey(query.mCity);
        if (keyword.length() == 0) {
            return pois;
        }
        for (Object[] place : PLACES) {
            String name = (String) place[0];
            String address = (String) place[1];
            if (pois.size() >= query.mPageSize) {
                break;
            }
            if (city.length() > 0 && !city.equals(cityKey((String) place[2]))) {
                continue;
            }
            if (name.toLowerCase(Locale.ROOT).contains(keyword) || address.toLowerCase(Locale.ROOT).contains(keyword)) {
                pois.add(new PoiItem(name, address, (String) place[2],
                        new LatLonPoint((Double) place[3], (Double) place[4])));
            }
        }
        return pois;
    }

    private static String cityKey(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
