/*
 * Part of the watch-service stand-in (see WatchService): each watch's safe areas, one home, one
 * school and custom ones (Watch.getSafeGuardWithDevice, SafeGuard.addGD, SafeGuard.modifyGD,
 * SafeGuard.mdelete). Watch.getFrontButton shows them too: the home_safeguard and school_safeguard
 * tiles carry their area in extInfo, and each custom area adds a "safeguard" tile. inGuard tells
 * whether the watch's last reported position (History) lies in the area.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SafeAreas {

    static final String HOME = "home";
    static final String SCHOOL = "school";

    public static class Guard {
        public String id;
        public String imei;
        public String category;
        public String name;
        public double lat;
        public double lon;
        public double radius;
        public String desc;
        long time;
    }

    private final WatchService mService;
    private final List<Guard> mGuards = new ArrayList<Guard>();
    private int mNextId = 1;

    SafeAreas(WatchService service) {
        mService = service;
        service.command("Watch.getSafeGuardWithDevice", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            JsonArray datas = new JsonArray();
            for (Guard guard : guards(watch.imei)) {
                datas.add(toJson(guard));
            }
            return Devices.list(datas);
        });
        // addGD, modifyGD and mdelete carry no ownerUserId: the app names only the watch or the area.
        service.command("SafeGuard.addGD", r -> {
            Devices.Watch watch = mService.devices.watch(r.get("deviceId"));
            Guard guard = new Guard();
            guard.imei = watch.imei;
            guard.category = r.required("category");
            fill(guard, r);
            return toJson(keep(guard));
        });
        service.command("SafeGuard.modifyGD", r -> {
            Devices.Watch watch = mService.devices.watch(r.get("deviceId"));
            Guard guard = guard(r.required("guardId"));
            if (!guard.imei.equals(watch.imei)) {
                throw new WatchService.Refusal("err.safeguard.notExist", "安全区不存在");
            }
            fill(guard, r);
            return toJson(guard);
        });
        service.command("SafeGuard.mdelete", r -> {
            for (String id : r.required("ids").split(",")) {
                mGuards.remove(guard(id));
            }
            // An object, not null: the app reads the reply as a JsonObject.
            return new JsonObject();
        });
        service.devices.addTileSource((watch, tiles) -> {
            // A home or school tile without its area has no extInfo.
            for (JsonObject tile : tiles) {
                if (tile.get("type").getAsString().endsWith("_safeguard")) {
                    tile.add("extInfo", JsonNull.INSTANCE);
                }
            }
            for (Guard guard : guards(watch.imei)) {
                if (HOME.equals(guard.category) || SCHOOL.equals(guard.category)) {
                    for (JsonObject tile : tiles) {
                        if ((guard.category + "_safeguard").equals(tile.get("type").getAsString())) {
                            tile.add("extInfo", toJson(guard));
                        }
                    }
                } else {
                    JsonObject tile = new JsonObject();
                    tile.addProperty("id", "safeguard" + guard.id);
                    tile.addProperty("type", "safeguard");
                    tile.add("extInfo", toJson(guard));
                    tiles.add(tile);
                }
            }
        });
    }

    /** Another phone of the family saves an area for the watch; returns it. */
    public Guard add(String imei, String category, String name, double lat, double lon, double radius) {
        Guard guard = new Guard();
        guard.imei = imei;
        guard.category = category;
        guard.name = name;
        guard.lat = lat;
        guard.lon = lon;
        guard.radius = radius;
        guard.desc = name;
        guard.time = System.currentTimeMillis() / 1000;
        synchronized (mService) {
            return keep(guard);
        }
    }

    /** The watch's areas as they stand. */
    public List<Guard> areas(String imei) {
        synchronized (mService) {
            return guards(imei);
        }
    }

    /** Keeps a new area under a new id; a watch has one home and one school, a new one takes the old one's place. */
    private Guard keep(Guard guard) {
        if (HOME.equals(guard.category) || SCHOOL.equals(guard.category)) {
            for (Guard old : guards(guard.imei)) {
                if (old.category.equals(guard.category)) {
                    mGuards.remove(old);
                }
            }
        }
        guard.id = String.valueOf(mNextId++);
        mGuards.add(guard);
        return guard;
    }

    /** The name of the watch's area that holds the point, or "" when none does. */
    String guardAt(String imei, double lat, double lon) {
        for (Guard guard : guards(imei)) {
            if (History.meters(lat, lon, guard.lat, guard.lon) <= guard.radius) {
                return guard.name;
            }
        }
        return "";
    }

    private List<Guard> guards(String imei) {
        List<Guard> guards = new ArrayList<Guard>();
        for (Guard guard : mGuards) {
            if (guard.imei.equals(imei)) {
                guards.add(guard);
            }
        }
        return guards;
    }

    private Guard guard(String id) throws WatchService.Refusal {
        for (Guard guard : mGuards) {
            if (guard.id.equals(id)) {
                return guard;
            }
        }
        throw new WatchService.Refusal("err.safeguard.notExist", "安全区不存在");
    }

    private static void fill(Guard guard, WatchService.Request r) throws WatchService.Refusal {
        guard.name = r.required("name");
        try {
            guard.lat = Double.parseDouble(r.required("gLat"));
            guard.lon = Double.parseDouble(r.required("gLon"));
            guard.radius = Double.parseDouble(r.required("radius"));
        } catch (NumberFormatException e) {
            throw new WatchService.Refusal("err.param.location", "安全区位置错误");
        }
        guard.desc = null == r.get("desc") ? "" : r.get("desc");
        guard.time = System.currentTimeMillis() / 1000;
    }

    /** An area as the app's SafeGuard (and a tile's extInfo) reads it. */
    private JsonObject toJson(Guard guard) {
        JsonObject json = new JsonObject();
        json.addProperty("id", guard.id);
        json.addProperty("deviceId", guard.imei);
        json.addProperty("category", guard.category);
        json.addProperty("name", guard.name);
        json.addProperty("gLat", guard.lat);
        json.addProperty("gLon", guard.lon);
        json.addProperty("radius", guard.radius);
        json.addProperty("desc", guard.desc);
        json.addProperty("time", guard.time);
        json.addProperty("status", "1");
        History.Position last = mService.history.last(guard.imei);
        boolean in = null != last && History.meters(last.lat, last.lon, guard.lat, guard.lon) <= guard.radius;
        json.addProperty("inGuard", in ? 1 : 0);
        return json;
    }
}
