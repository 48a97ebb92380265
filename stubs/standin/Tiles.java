/*
 * Part of the watch-service stand-in (see WatchService): the dingweimoshi tile of
 * Watch.getFrontButton carries the watch's Device setting (workmode, mute, othertel) as its
 * extInfo, so the tile shows the location mode and hands it to its screen.
 */
package standin;

import com.google.gson.JsonObject;

public class Tiles {

    Tiles(WatchService service) {
        service.devices.addTileSource((watch, tiles) -> {
            for (JsonObject tile : tiles) {
                if ("dingweimoshi".equals(tile.get("type").getAsString())) {
                    tile.add("extInfo", service.settings.get(watch.imei, "Device").deepCopy());
                }
            }
        });
    }
}
