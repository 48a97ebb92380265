// Stand-in for AMap search's PoiItem (com.amap.api.services.core): one place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final String mTitle;
    private final String mSnippet;
    private final String mCityName;
    private final LatLonPoint mPoint;

    /**
     * Unlike AMap's PoiItem(id, point, title, snippet), this takes title, snippet, city and point.
     */
    public PoiItem(String title, String snippet, String cityName, LatLonPoint point) {
        mTitle = title;
        mSnippet = snippet;
        mCityName = cityName;
        mPoint = point;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The address. */
    public String getSnippet() {
        return mSnippet;
    }

    public String getCityName() {
        return mCityName;
    }

    public LatLonPoint getLatLonPoint() {
        return mPoint;
    }
}
