/*
 * Part of the watch-service stand-in (see WatchService): where the watches are. A watch reports
 * its position (GCJ-02 gLat/gLon, address, battery, time, type) and Watch.getDeviceCurrentPos
 * answers the last report. Watch.setDeviceLocating asks the watch to locate: it reports where it
 * is now, and the service pushes Device.LocationUpdate to the phone through the Umeng push
 * stand-in. A run plays the watch with report (a position it sends) and moveTo (where it goes,
 * reported at the next locate).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class Locations {

    private final WatchService mService;
    private final Devices mDevices;
    /** imei to the watch's last report. */
    private final Map<String, JsonObject> mReports = new HashMap<String, JsonObject>();
    /** imei to where the watch is now, reported when it is asked to locate. */
    private final Map<String, JsonObject> mWhereabouts = new HashMap<String, JsonObject>();

    Locations(WatchService service) {
        mService = service;
        mDevices = service.devices;
        service.command("Watch.getDeviceCurrentPos", r -> {
            String imei = mDevices.authorized(r).imei;
            JsonObject report = mReports.get(imei);
            JsonArray datas = new JsonArray();
            if (null != report) {
                JsonObject answer = report.deepCopy();
                answer.addProperty("inGuard", mService.safeAreas.guardAt(imei,
                        report.get("gLat").getAsDouble(), report.get("gLon").getAsDouble()));
                datas.add(answer);
            }
            return Devices.list(datas);
        });
        service.command("Watch.setDeviceLocating", r -> {
            Devices.Watch watch = mDevices.authorized(r);
            JsonObject here = mWhereabouts.get(watch.imei);
            if (null != here) {
                JsonObject report = here.deepCopy();
                report.addProperty("sampleTime", System.currentTimeMillis() / 1000);
                mReports.put(watch.imei, report);
                keepInHistory(report);
                if ("true".equals(r.get("sendUpdatePush"))) {
                    UMessage push = new UMessage();
                    push.extra.put("deviceId", watch.imei);
                    push.extra.put("msgType", "Device.LocationUpdate");
                    new Thread(() -> PushAgent.deliver(push)).start();
                }
            }
            return null;
        });
    }

    /**
     * The watch reports a position: GCJ-02 coordinates, the address shown for it, battery in
     * percent, time in epoch seconds and how it located (gps, wifi or gsm).
     */
    public void report(String imei, double gLat, double gLon, String address, int battery, long time, String type) {
        JsonObject report = new JsonObject();
        report.addProperty("deviceId", imei);
        report.addProperty("gLat", gLat);
        report.addProperty("gLon", gLon);
        report.addProperty("desc", address);
        report.addProperty("battery", battery);
        report.addProperty("sampleTime", time);
        report.addProperty("type", type);
        synchronized (mService) {
            mReports.put(imei, report);
            mWhereabouts.put(imei, report);
            keepInHistory(report);
        }
    }

    /** Every position the watch reports is also a point of its history path. */
    private void keepInHistory(JsonObject report) {
        mService.history.report(report.get("deviceId").getAsString(), report.get("gLat").getAsDouble(),
                report.get("gLon").getAsDouble(), report.get("desc").getAsString(), report.get("sampleTime").getAsLong());
    }

    /** The watch, which has reported before, goes elsewhere; it reports that at the next locate. */
    public void moveTo(String imei, double gLat, double gLon, String address) {
        synchronized (mService) {
            JsonObject here = mWhereabouts.get(imei).deepCopy();
            here.addProperty("gLat", gLat);
            here.addProperty("gLon", gLon);
            here.addProperty("desc", address);
            mWhereabouts.put(imei, here);
        }
    }
}
