/*
 * Part of the watch-service stand-in (see WatchService): what a watch's function tiles
 * (Watch.getFrontButton) carry besides their type. The dingweimoshi tile carries the watch's Device
 * setting (workmode, mute, othertel) as its extInfo. A custom safe area (category other) is a
 * "safeguard" tile with the area as its extInfo, and SafeGuard.mdelete deletes it; the command
 * names no user or watch, so the area is found by its id alone. A run gives a watch a custom safe
 * area with addSafeArea (the state after the user made one in the app).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Tiles {

    /** The custom safe areas of all watches, each the extInfo of its tile. */
    private final List<JsonObject> mSafeAreas = new ArrayList<JsonObject>();
    private int mNextId = 1;

    Tiles(WatchService service) {
        service.devices.addTileSource((watch, tiles) -> {
            for (JsonObject tile : tiles) {
                String type = tile.get("type").getAsString();
                if ("dingweimoshi".equals(type)) {
                    JsonElement config = service.settings.get(watch.imei, "Device");
                    tile.add("extInfo", config.deepCopy());
                } else if (type.endsWith("_safeguard") && tile.get("extInfo").isJsonObject()
                        && tile.getAsJsonObject("extInfo").size() == 0) {
                    // A home or school tile without its area has no extInfo.
                    tile.add("extInfo", JsonNull.INSTANCE);
                }
            }
            for (JsonObject area : areas(watch.imei)) {
                JsonObject tile = new JsonObject();
                tile.addProperty("id", "safeguard" + area.get("id").getAsString());
                tile.addProperty("type", "safeguard");
                tile.add("extInfo", area.deepCopy());
                tiles.add(tile);
            }
        });
        service.command("SafeGuard.mdelete", r -> {
            for (String id : r.required("ids").split(",")) {
                if (!remove(id)) {
                    throw new WatchService.Refusal("err.safeguard.notExist", "安全区域不存在");
                }
            }
            return null;
        });
    }

    /** Gives the watch a custom safe area; returns its id. */
    public synchronized String addSafeArea(String imei, String name, double lat, double lon, int radius) {
        JsonObject area = new JsonObject();
        area.addProperty("id", String.valueOf(mNextId++));
        area.addProperty("deviceId", imei);
        area.addProperty("name", name);
        area.addProperty("category", "other");
        area.addProperty("gLat", lat);
        area.addProperty("gLon", lon);
        area.addProperty("radius", radius);
        mSafeAreas.add(area);
        return area.get("id").getAsString();
    }

    /** The custom safe areas the watch has now. */
    public synchronized List<JsonObject> areas(String imei) {
        List<JsonObject> areas = new ArrayList<JsonObject>();
        for (JsonObject area : mSafeAreas) {
            if (imei.equals(area.get("deviceId").getAsString())) {
                areas.add(area);
            }
        }
        return areas;
    }

    private synchronized boolean remove(String id) {
        for (JsonObject area : mSafeAreas) {
            if (id.equals(area.get("id").getAsString())) {
                return mSafeAreas.remove(area);
            }
        }
        return false;
    }
}
