/*
 * Keeps one search hit as plain title, address and coordinates; getLatLng builds a new map LatLng
 * from the stored numbers on every call, so callers never share or change the stored position.
 */
package cn.lorlemex.watch.map.convert;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * One place found by the POI search: its name, address and position.
 */
public class SearchPoiInfo implements Serializable {
    private String title;
    private String address;
    private double latitude;
    private double longitude;

    public SearchPoiInfo(String title, String address, double latitude, double longitude) {
        this.title = title;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
