/*
 * Part of the watch-service stand-in (see WatchService): the dingweimoshi tile of
 * Watch.getFrontButton carries the watch's Device setting (workmode, mute, othertel) as its
 * extInfo, so the tile shows the location mode and hands it to its screen. Watch.setFrontButton
 * keeps the order a user gave the tiles; Watch.getFrontButton answers in it, tiles it doesn't
 * list after the listed ones.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tiles {

    private final Map<String, List<String>> mOrders = new HashMap<String, List<String>>();

    Tiles(WatchService service) {
        service.devices.addTileSource((watch, tiles) -> {
            for (JsonObject tile : tiles) {
                if ("dingweimoshi".equals(tile.get("type").getAsString())) {
                    tile.add("extInfo", service.settings.get(watch.imei, "Device").deepCopy());
                }
            }
            List<String> order = mOrders.get(watch.imei);
            if (null != order) {
                tiles.sort((a, b) -> place(order, a) - place(order, b));
            }
        });
        service.command("Watch.setFrontButton", r -> {
            Devices.Watch watch = service.devices.authorized(r);
            List<String> order = new ArrayList<String>();
            for (JsonElement tile : JsonParser.parseString(r.required("settingJson")).getAsJsonArray()) {
                order.add(key(tile.getAsJsonObject()));
            }
            mOrders.put(watch.imei, order);
            return null;
        });
    }

    private static int place(List<String> order, JsonObject tile) {
        int index = order.indexOf(key(tile));
        return index < 0 ? order.size() : index;
    }

    /** A tile's type; a custom safe area's also names its area. */
    private static String key(JsonObject tile) {
        String type = tile.get("type").getAsString();
        JsonElement extInfo = tile.get("extInfo");
        if ("safeguard".equals(type) && null != extInfo && extInfo.isJsonObject()) {
            return type + extInfo.getAsJsonObject().get("id").getAsString();
        }
        return type;
    }
}
