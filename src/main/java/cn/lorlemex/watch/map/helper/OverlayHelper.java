/*
 * Picks the info-window view for a map marker by reading the MarkerExt attached as the marker's
 * object. It hands off to the overlay class for portrait, safe-guard, history or POI markers.
 */
package cn.lorlemex.watch.map.helper;

import android.content.Context;
import android.view.View;

import cn.lorlemex.watch.map.MarkerExt;
import cn.lorlemex.watch.map.overlay.HistoryOverlay;
import cn.lorlemex.watch.map.overlay.PoiOverlay;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.map.overlay.SafeGuardOverlay;

import com.amap.api.maps.model.Marker;

public class OverlayHelper {

	public static View getInfoWindowView(Context context, Marker marker) {
		// Returns null when the context or marker is missing, or when the marker carries no
		// MarkerExt.
		if (context == null || marker == null || marker.getObject() == null || !(marker.getObject() instanceof MarkerExt))
			return null;
		MarkerExt markerExt = (MarkerExt) marker.getObject();
		switch (markerExt.type) {
		case MarkerExt.TYPE_MARKER_PORTRAIT:
			return PortraitOverlay.getInfoWindow(context, marker);
		case MarkerExt.TYPE_MARKER_SAFE:
			return SafeGuardOverlay.getInfoWindow(context, marker);
		case MarkerExt.TYPE_MARKER_HISTORY:
			return HistoryOverlay.getInfoWindow(context, marker);
		case MarkerExt.TYPE_MARKER_POI:
			return PoiOverlay.getInfoWindow(context, marker);
		}
		// Reached for any MarkerExt type that none of the four cases match.
		return null;
	}
}
