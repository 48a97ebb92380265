/*
 * Map touch listener whose onTouch ignores every event; subclasses override it to react to
 * touches.
 */
package cn.lorlemex.watch.map.convert;

import android.view.MotionEvent;

import com.amap.api.maps.AMap;

public class OnMapTouchListener implements AMap.OnMapTouchListener{

	@Override
	public void onTouch(MotionEvent event) {
		
	}
	
}
