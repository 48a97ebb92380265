/*
 * Part of the watch-service stand-in (see WatchService): each watch's settings, kept per type as
 * the app sends them (WatchSetting.set with settingJson) and returned by WatchSetting.getByType. A
 * JSON list is returned as {"count","datas"} with an id on each item; an object as it was sent.
 * Until a type is set, getByType answers the watch's factory setting.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class Settings {

    private final Devices mDevices;
    private final Map<String, JsonElement> mStore = new HashMap<String, JsonElement>();
    private final Map<String, String> mFactory = new HashMap<String, String>();

    Settings(WatchService service) {
        mDevices = service.devices;
        mFactory.put("Device", "{\"mute\":\"0\",\"workmode\":\"normal\",\"othertel\":\"0\"}");
        mFactory.put("Powertime", "{\"isOpen\":\"0\",\"on\":\"6:30\",\"off\":\"21:30\"}");
        mFactory.put("Step", "{\"state\":\"off\"}");
        mFactory.put("MutiAlarm", "[]");
        mFactory.put("MutiClasstime", "[]");
        service.command("WatchSetting.getByType", r -> {
            Devices.Watch watch = mDevices.authorized(r);
            JsonElement setting = get(watch.imei, r.required("type"));
            if (null == setting) {
                return null;
            }
            if (!setting.isJsonArray()) {
                return setting;
            }
            JsonArray datas = new JsonArray();
            int id = 1;
            for (JsonElement item : setting.getAsJsonArray()) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                copy.addProperty("id", String.valueOf(id++));
                datas.add(copy);
            }
            return Devices.list(datas);
        });
        service.command("WatchSetting.set", r -> {
            Devices.Watch watch = mDevices.authorized(r);
            JsonElement setting;
            try {
                setting = JsonParser.parseString(r.required("settingJson"));
            } catch (RuntimeException e) {
                throw new WatchService.Refusal("err.param.settingJson", "设置格式错误");
            }
            mStore.put(watch.imei + "/" + r.required("type"), setting);
            return null;
        });
    }

    /** Keeps a watch's setting of one type as WatchSetting.set does (one made earlier, on another phone). */
    public synchronized void put(String imei, String type, String settingJson) {
        mStore.put(imei + "/" + type, JsonParser.parseString(settingJson));
    }

    /** A watch's setting of one type as it stands (null when it has none). */
    public synchronized JsonElement get(String imei, String type) {
        JsonElement setting = mStore.get(imei + "/" + type);
        if (null == setting && mFactory.containsKey(type)) {
            setting = JsonParser.parseString(mFactory.get(type));
        }
        return setting;
    }
}
