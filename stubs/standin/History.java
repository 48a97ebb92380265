/*
 * Part of the watch-service stand-in (see WatchService): the positions each watch reports, kept in
 * time order, and the history path drawn from them by day (HistoryData.getDayListByDevice,
 * HistoryData.getListByDevice). A run has the watch report a position at a time with report.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class History {

    /** One position a watch reported (GCJ-02, as AMap uses; time in epoch seconds), with its address. */
    static class Position {
        final long time;
        final double lat;
        final double lon;
        final String desc;

        Position(long time, double lat, double lon, String desc) {
            this.time = time;
            this.lat = lat;
            this.lon = lon;
            this.desc = desc;
        }
    }

    private final WatchService mService;
    private final Map<String, List<Position>> mPositions = new HashMap<String, List<Position>>();

    History(WatchService service) {
        mService = service;
        // getDayListByDevice carries no ownerUserId: the app names only the watch.
        service.command("HistoryData.getDayListByDevice", r -> {
            Devices.Watch watch = mService.devices.watch(r.get("deviceId"));
            String start = r.required("startDate");
            String end = r.required("endDate");
            TreeSet<String> days = new TreeSet<String>();
            for (Position position : positions(watch.imei)) {
                String day = day(position.time);
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    days.add(day);
                }
            }
            JsonArray datas = new JsonArray();
            for (String day : days) {
                JsonObject item = new JsonObject();
                item.addProperty("showDate", day);
                datas.add(item);
            }
            return Devices.list(datas);
        });
        service.command("HistoryData.getListByDevice", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            String start = r.required("startDate");
            String end = r.required("endDate");
            List<Position> track = new ArrayList<Position>();
            for (Position position : positions(watch.imei)) {
                String day = day(position.time);
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    track.add(position);
                }
            }
            JsonArray datas = new JsonArray();
            double km = 0;
            for (int i = 0; i < track.size(); i++) {
                Position position = track.get(i);
                Position next = i + 1 < track.size() ? track.get(i + 1) : null;
                JsonObject point = new JsonObject();
                point.addProperty("id", String.valueOf(position.time));
                point.addProperty("deviceId", watch.imei);
                point.addProperty("gLat", position.lat);
                point.addProperty("gLon", position.lon);
                point.addProperty("sampleTime", position.time);
                // It stayed there until its next report.
                point.addProperty("residenceTime", null == next ? 0 : next.time - position.time);
                point.addProperty("desc", position.desc);
                point.addProperty("inGuard", mService.safeAreas.guardAt(watch.imei, position.lat, position.lon));
                point.addProperty("type", "gps");
                point.addProperty("showDate", day(position.time));
                datas.add(point);
                if (null != next) {
                    km += meters(position.lat, position.lon, next.lat, next.lon) / 1000;
                }
            }
            JsonObject res = new JsonObject();
            // -1 tells the app that the day has no data.
            res.addProperty("distance", track.isEmpty() ? -1 : km);
            res.addProperty("count", datas.size());
            res.add("datas", datas);
            return res;
        });
    }

    /** The watch reports where it is (GCJ-02), the address, and the time in epoch seconds. */
    public void report(String imei, double lat, double lon, String desc, long time) {
        synchronized (mService) {
            List<Position> positions = positions(imei);
            int i = positions.size();
            while (i > 0 && positions.get(i - 1).time > time) {
                i--;
            }
            positions.add(i, new Position(time, lat, lon, desc));
        }
    }

    /** The watch's last reported position, or null. */
    Position last(String imei) {
        List<Position> positions = positions(imei);
        return positions.isEmpty() ? null : positions.get(positions.size() - 1);
    }

    private List<Position> positions(String imei) {
        List<Position> positions = mPositions.get(imei);
        if (null == positions) {
            positions = new ArrayList<Position>();
            mPositions.put(imei, positions);
        }
        return positions;
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time * 1000));
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
