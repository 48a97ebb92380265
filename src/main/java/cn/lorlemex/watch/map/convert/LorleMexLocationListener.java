/*
 * Adapts AMap's location callback to the app's own LocationChangedListener interface. Each update
 * the SDK delivers is forwarded unchanged to the callback given at construction.
 */
package cn.lorlemex.watch.map.convert;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class LorleMexLocationListener implements AMapLocationListener {

	private LocationChangedListener locationChangedListener;

	public interface LocationChangedListener{
        public void onLocationChanged(AMapLocation aMapLocation);
    }
	
	
	public LorleMexLocationListener(LocationChangedListener listener) {
		super();
		this.locationChangedListener = listener;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A null callback is allowed, and updates are then silently dropped.
		if(locationChangedListener != null){
            locationChangedListener.onLocationChanged(aMapLocation);
        }
	}

}
