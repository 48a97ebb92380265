/*
 * AMapLocation subclass whose two constructors forward to the parent, one taking an Android
 * Location and one taking a provider name.
 */
package cn.lorlemex.watch.map.convert;

import android.annotation.SuppressLint;
import android.location.Location;

import com.amap.api.location.AMapLocation;

/**
 * Suppresses lint's warning that a Parcelable subclass lacks its own CREATOR field.
 */
@SuppressLint("ParcelCreator")
public class LorleMexMapLocation extends AMapLocation{

	public LorleMexMapLocation(Location location) {
		super(location);
	}
	
	public LorleMexMapLocation(String provider) {
		super(provider);
	}

}
