/*
 * Wraps the AMap location client so callers can pass the app's own option and listener types.
 * stopLocation also destroys the underlying client, so an instance cannot be started again after
 * it is stopped. LocationHelper handles this by dropping its reference and building a new client
 * on the next request.
 */
package cn.lorlemex.watch.map.convert;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocationClient;

public class LorleMexLocationClient extends AMapLocationClient {
    
    public LorleMexLocationClient(Context context, Intent intent) {
        super(context, intent);
    }

    public LorleMexLocationClient(Context context) {
        super(context);
    }

    public void setLocationOption(LorleMexLocationClientOption locationClientOption) {
        super.setLocationOption(locationClientOption);
    }

    /**
     * 设置定位监听。
     *
     * @param aMapLocationListener
     */
    public void setLocationListener(LorleMexLocationListener aMapLocationListener) {
        super.setLocationListener(aMapLocationListener);
    }

    @Override
    public void startLocation() {
        super.startLocation();
    }

    @Override
    public void stopLocation() {
        super.stopLocation();
        // Destroying right after stopping frees the SDK client's resources.
        super.onDestroy();
    }
}
