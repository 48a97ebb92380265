/*
 * TextureMapView subclass whose four constructors forward unchanged to the parent. Together they
 * cover creation from code, from AMapOptions, and from XML inflation with or without a default
 * style. The class also stores a device id.
 */
package cn.lorlemex.watch.map.convert;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.TextureMapView;

public class LorleMexMapView extends TextureMapView {

	private String deviceId;
	
	public LorleMexMapView(Context context) {
		super(context);
	}

	public LorleMexMapView(Context context, AMapOptions aMapOptions) {
		super(context, aMapOptions);
	}

	public LorleMexMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The layout inflater calls this constructor when the view is declared in XML.
	 */
	public LorleMexMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the id; nothing reads it.
	 */
	public void setDeviceId(String id){
		this.deviceId = id;
	}
	
}
