/*
 * Part of the watch-service stand-in (see WatchService): what a watch makes of the alarms and class
 * times that Settings keeps for it (types MutiAlarm and MutiClasstime, as the app sends them). Its
 * naozhong tile carries the next alarm (extInfo.nextTime, epoch seconds, 0 for none), its
 * shangkejinyong tile whether the watch is in class time now (extInfo.isInClasstime, 1 or 0). An
 * item is on with isOpen "1"; a one-shot item (week "0" or empty) holds epoch seconds, a repeating
 * one "HH:mm" on the days of week (1 = Monday .. 7 = Sunday), in the local time zone.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

public class Schedules {

    private final Settings mSettings;

    Schedules(WatchService service) {
        mSettings = service.settings;
        service.devices.addTileSource((watch, tiles) -> {
            long now = System.currentTimeMillis();
            for (JsonObject tile : tiles) {
                String type = tile.get("type").getAsString();
                if ("naozhong".equals(type)) {
                    tile.getAsJsonObject("extInfo").addProperty("nextTime", nextAlarm(watch.imei, now) / 1000);
                } else if ("shangkejinyong".equals(type)) {
                    tile.getAsJsonObject("extInfo").addProperty("isInClasstime", isInClassTime(watch.imei, now) ? 1 : 0);
                }
            }
        });
    }

    /** Milliseconds of the watch's next ring among its open alarms, 0 when none is due. */
    private long nextAlarm(String imei, long now) {
        long next = 0;
        for (JsonElement element : mSettings.get(imei, "MutiAlarm").getAsJsonArray()) {
            JsonObject alarm = element.getAsJsonObject();
            try {
                if (!isOpen(alarm)) {
                    continue;
                }
                if (isOneShot(alarm)) {
                    long ring = Long.parseLong(alarm.get("time").getAsString()) * 1000;
                    if (ring > now && (next == 0 || ring < next)) {
                        next = ring;
                    }
                    continue;
                }
                for (String day : alarm.get("week").getAsString().split(",")) {
                    Calendar ring = at(now, Integer.parseInt(day.trim()), alarm.get("time").getAsString());
                    if (ring.getTimeInMillis() <= now) {
                        ring.add(Calendar.DAY_OF_YEAR, 7);
                    }
                    if (next == 0 || ring.getTimeInMillis() < next) {
                        next = ring.getTimeInMillis();
                    }
                }
            } catch (RuntimeException e) {
                // an item the watch can't read rings never
            }
        }
        return next;
    }

    /** Whether now lies in one of the watch's open class periods. */
    private boolean isInClassTime(String imei, long now) {
        int today = dayOf(now);
        for (JsonElement element : mSettings.get(imei, "MutiClasstime").getAsJsonArray()) {
            JsonObject period = element.getAsJsonObject();
            try {
                long from;
                long to;
                if (!isOpen(period)) {
                    continue;
                } else if (isOneShot(period)) {
                    from = Long.parseLong(period.get("from").getAsString()) * 1000;
                    to = Long.parseLong(period.get("to").getAsString()) * 1000;
                } else if (period.get("week").getAsString().contains(String.valueOf(today))) {
                    from = at(now, today, period.get("from").getAsString()).getTimeInMillis();
                    to = at(now, today, period.get("to").getAsString()).getTimeInMillis();
                } else {
                    continue;
                }
                if (from <= now && now < to) {
                    return true;
                }
            } catch (RuntimeException e) {
                // an item the watch can't read never applies
            }
        }
        return false;
    }

    private static boolean isOpen(JsonObject item) {
        return "1".equals(item.get("isOpen").getAsString());
    }

    private static boolean isOneShot(JsonObject item) {
        String week = item.has("week") ? item.get("week").getAsString() : "";
        return week.isEmpty() || "0".equals(week);
    }

    /** The day of now, 1 = Monday .. 7 = Sunday. */
    private static int dayOf(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** The time "H:m" on the given day (1 = Monday .. 7 = Sunday) of the week of now, Monday first. */
    private static Calendar at(long now, int day, String time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        String[] parts = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, day - dayOf(now));
        return calendar;
    }
}
