/*
 * Converts coordinates between the Baidu and GCJ-02 (Mars) systems and builds AMap LatLng objects
 * from the app's location types. Baidu-to-GCJ conversion of single values goes through one shared
 * AMap CoordinateConverter set up in the static block. GCJ2BD and BD2GCJ instead use a closed-form
 * formula built on xPi. The getLatLng overloads copy latitude and longitude into a new LatLng
 * without converting them, and each returns null for null input.
 */
package cn.lorlemex.watch.map.convert;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.model.SafeGuard;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 百度坐标 和 国测局(火星坐标) 互转
 */
public class LatLngConvertUtil {

	/**
	 * Shared by convertLat and convertLng. coord() and convert() must run as a pair on it, which
	 * is why those methods are synchronized.
	 */
	private static CoordinateConverter mCoordinateConverter;
	static {
		mCoordinateConverter = new CoordinateConverter(AppApplication.getInstance());
		// Set once, so every conversion through this converter treats its input as Baidu
		// coordinates and returns AMap coordinates.
		mCoordinateConverter.from(CoordinateConverter.CoordType.BAIDU);
	}
	
	/**
	 * Converts a Baidu point and keeps only the latitude. Getting both halves takes two calls, and
	 * each call runs its own conversion.
	 */
	public synchronized static double convertLat(double lat, double lon){
		LatLng latLng = new LatLng(lat, lon);
		mCoordinateConverter.coord(latLng);
		return mCoordinateConverter.convert().latitude;
	}
	
	public synchronized static double convertLng(double lat, double lon){
		LatLng latLng = new LatLng(lat, lon);
		mCoordinateConverter.coord(latLng);
		return mCoordinateConverter.convert().longitude;
	}
	
	/**
	 * 国测局（火星）坐标转百度坐标
	 * @param latLng
	 * @return LatLng
	 */
	public synchronized static LatLng convertLatLng(LatLng latLng){
		if(latLng == null){
			return null;
		}
		return GCJ2BD(latLng);
	}
	
	/**
	 * π scaled by 3000/180. Both formulas feed it into their small sine and cosine perturbation
	 * terms.
	 */
	private static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * 国测局（火星）坐标转百度坐标
	 * @param latLng
	 * @return
	 */
	public static LatLng GCJ2BD(LatLng latLng) {
		if (latLng == null){
			return null;
		}
		double x = latLng.longitude, y = latLng.latitude;
		// Example: for x = 0 and y = 0, z becomes 0 and theta becomes 0.000003. The result is
		// latitude 0.006 and longitude 0.0065, which are just the fixed offsets.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		double _lng = z * Math.cos(theta) + 0.0065;
		double _lat = z * Math.sin(theta) + 0.006;
		return new LatLng(_lat, _lng);
	}

	/**
	 * 百度坐标转国测局（火星）坐标
	 * @param latLng
	 * @return
	 */
	public static LatLng BD2GCJ(LatLng latLng) {
		if (latLng == null)
			return null;
		// Removes the offsets that GCJ2BD adds, then subtracts the perturbations, so it
		// approximately undoes GCJ2BD.
		double x = latLng.longitude - 0.0065;
		double y = latLng.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
		double _lng = z * Math.cos(theta);
		double _lat = z * Math.sin(theta);
		return new LatLng(_lat, _lng);
	}


	/**
	 * Each getLatLng overload copies the coordinates as they are. Any Baidu-to-GCJ conversion has
	 * to be applied separately.
	 */
	public static LatLng getLatLng(LatLonPoint latLonPoint) {
		if(latLonPoint == null)
			return null;
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	
	public static LatLng getLatLng(LorleMexMapLocation location) {
		if(location == null)
			return null;
		return new LatLng(location.getLatitude(), location.getLongitude());
	}
	
	public static LatLng getLatLng(LocationPoint locationPoint) {
		if(locationPoint == null)
			return null;
		return new LatLng(locationPoint.getLat(), locationPoint.getLon());
	}

	public static LatLng getLatLng(SafeGuard safeGuard) {
		if (safeGuard == null)
			return null;
		return new LatLng(safeGuard.getLat(), safeGuard.getLon());
	}
	
	public static LatLng getLatLng(AMapLocation aMapLocation) {
		if(aMapLocation == null)
			return null;
		return new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
	}
	
	public static LatLng getLatLng(MapLocation mapLocation) {
		if(mapLocation == null)
			return null;
		return new LatLng(mapLocation.getLatitude(), mapLocation.getLongitude());
	}

}
