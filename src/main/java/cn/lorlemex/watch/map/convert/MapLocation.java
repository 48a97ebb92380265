package cn.lorlemex.watch.map.convert;

import com.amap.api.location.AMapLocation;

/**
 * A snapshot of one phone location fix, free of the location SDK's types so that LocationHelper
 * can cache it as JSON.
 */
public class MapLocation {
    private double latitude;
    private double longitude;
    private float bearing;
    private String city;
    private String address;

    public MapLocation() {
    }

    public MapLocation(AMapLocation location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            bearing = location.getBearing();
            city = location.getCity();
            address = location.getAddress();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getBearing() {
        return bearing;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
