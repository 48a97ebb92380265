/*
 * Adds three location-type ids (1, 2 and 3, each one above the previous) and aliases for the AMap
 * location modes, so callers can pick a mode without importing AMapLocationMode.
 */
package cn.lorlemex.watch.map.convert;

import com.amap.api.location.AMapLocationClientOption;

public class LorleMexLocationClientOption extends AMapLocationClientOption{
	
	/**
	 * 定位一次
	 */
	public final static int LOCATION_TYPE_LOCATE = 1;
	/**
	 * 地图跟随模式
	 */
	public final static int LOCATION_TYPE_MAP_FOLLOW = LOCATION_TYPE_LOCATE + 1;
	/**
	 * 地图旋转模式
	 */
	public final static int LOCATION_TYPE_MAP_ROTATE = LOCATION_TYPE_MAP_FOLLOW + 1;
	
	public static AMapLocationMode Battery_Saving = AMapLocationMode.Battery_Saving;
	public static AMapLocationMode Device_Sensors = AMapLocationMode.Device_Sensors;
	/**
	 * Spelled High_Accuracy here, but it points to the SDK's Hight_Accuracy, and LocationHelper
	 * uses it. These three fields are not final, so reassigning one changes what every later
	 * caller passes.
	 */
	public static AMapLocationMode High_Accuracy = AMapLocationMode.Hight_Accuracy;
}
