/*
 * Part of the watch-service stand-in (see WatchService): the messages of each watch, kept for
 * every user bound to it (WatchMessage.getListWithCountByOwner, paged with idCompare and oldest
 * first within a page; WatchMessage.hasNew; WatchMessage.clear), and the voice chat from the app
 * (the multipart Watch.voiceChatSend, whose AMR file is served under /audio/<sign>). A run plays
 * the watch with send / sendAudio: the message goes to each bound user's list and, as the push
 * service does, to this phone through the Umeng push stand-in when one of them is its alias.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Messages {

    /** Messages a page holds. */
    private static final int PAGE = 20;
    /** The alias type the app binds the user id under (UMPushHelper). */
    private static final String ALIAS_TYPE = "BSWatch";

    private final WatchService mService;
    /** userId/imei to that user's messages of the watch, oldest first. */
    private final Map<String, List<JsonObject>> mLists = new HashMap<String, List<JsonObject>>();
    /** Ids are equal-width numbers, so that they also compare as strings. */
    private long mNextId = 1000000001L;

    Messages(WatchService service) {
        mService = service;
        service.command("WatchMessage.getListWithCountByOwner", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            List<JsonObject> all = list(mService.accounts.user(r).userId, watch.imei);
            String compare = r.get("idCompare");
            List<JsonObject> page = new ArrayList<JsonObject>();
            for (JsonObject message : all) {
                if (null == compare || compare.isEmpty() || compare.startsWith("<") && id(message) < Long.parseLong(compare.substring(1))
                        || compare.startsWith(">") && id(message) > Long.parseLong(compare.substring(1))) {
                    page.add(message);
                }
            }
            if (null == compare || !compare.startsWith(">")) {
                page = page.subList(Math.max(0, page.size() - PAGE), page.size());
            }
            JsonArray datas = new JsonArray();
            for (JsonObject message : page) {
                datas.add(message);
            }
            return Devices.list(datas);
        });
        service.command("WatchMessage.hasNew", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            String maxId = r.get("maxId");
            long seen = null == maxId || maxId.isEmpty() ? 0 : Long.parseLong(maxId);
            int count = 0;
            for (JsonObject message : list(mService.accounts.user(r).userId, watch.imei)) {
                if (id(message) > seen) {
                    count++;
                }
            }
            return count;
        });
        service.command("WatchMessage.clear", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            list(mService.accounts.user(r).userId, watch.imei).clear();
            // an object, not null: the app reads this reply as a JsonObject
            return new JsonObject();
        });
        service.command("Watch.voiceChatSend", r -> {
            Accounts.Account user = mService.accounts.user(r);
            Devices.Watch watch = mService.devices.watch(r.get("imei"));
            Devices.Contact self = mService.devices.contactOf(watch, user.userId);
            if (null == self || Devices.APPLY.equals(self.role)) {
                throw new WatchService.Refusal("err.auth.notBound", "未获得该手表的授权");
            }
            byte[] audio = r.files.get("image");
            if (null == audio || audio.length == 0) {
                throw new WatchService.Refusal("err.param.image", "缺少语音");
            }
            String sign = mService.store(audio);
            JsonObject message = add(watch, r.required("target"), "audio", "", sign, r.required("time"), null);
            JsonObject sent = new JsonObject();
            sent.addProperty("id", message.get("id").getAsString());
            sent.addProperty("time", message.get("time").getAsLong());
            JsonObject res = new JsonObject();
            res.addProperty("audioSign", sign);
            res.addProperty("time", r.get("time"));
            res.addProperty("phone", null == r.get("phone") ? "" : r.get("phone"));
            res.add("message", sent);
            return res;
        });
    }

    /**
     * The watch sends a message of a template (sos, called_succ, call_miss, arrive_safe, leave_safe,
     * battery_warn...) with its text and, for a place, its address and GCJ-02 position. Returns its
     * id.
     */
    public String send(String imei, String template, String text, String addr, double gLat, double gLon) {
        JsonObject place = new JsonObject();
        place.addProperty("addr", addr);
        place.addProperty("gLat", gLat);
        place.addProperty("gLon", gLon);
        place.addProperty("type", "gps");
        return push(known(imei), add(known(imei), "D", template, text, null, null, place));
    }

    public String send(String imei, String template, String text) {
        return push(known(imei), add(known(imei), "D", template, text, null, null, null));
    }

    /** The watch sends a voice message: an AMR recording of the given seconds. Returns its id. */
    public String sendAudio(String imei, byte[] amr, int seconds) {
        return push(known(imei), add(known(imei), "D", "audio", "", mService.store(amr), String.valueOf(seconds), null));
    }

    /** The messages of the watch that the user's list holds now, oldest first. */
    public List<JsonObject> of(String userPhone, String imei) {
        synchronized (mService) {
            return new ArrayList<JsonObject>(list(mService.accounts.userId(userPhone), imei));
        }
    }

    /** Adds the message to the list of each user of the watch, under the lock the commands run in. */
    private JsonObject add(Devices.Watch watch, String target, String template, String text,
                           String audioSign, String seconds, JsonObject extInfo) {
        JsonObject message = new JsonObject();
        message.addProperty("deviceId", watch.imei);
        message.addProperty("template", template);
        message.addProperty("target", target);
        message.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        message.addProperty("message", text);
        message.addProperty("valid", "1");
        if (null == extInfo) {
            extInfo = new JsonObject();
        }
        if (null != audioSign) {
            extInfo.addProperty("audioSign", audioSign);
            extInfo.addProperty("time", seconds);
        }
        message.add("extInfo", extInfo);
        synchronized (mService) {
            message.addProperty("id", String.valueOf(mNextId++));
            for (Devices.Contact contact : watch.contacts) {
                if (contact.userId != 0 && !Devices.APPLY.equals(contact.role)) {
                    JsonObject copy = message.deepCopy();
                    copy.addProperty("ownerUserId", String.valueOf(contact.userId));
                    list(contact.userId, watch.imei).add(copy);
                }
            }
        }
        return message;
    }

    /** A notification to this phone, if one of the watch's users is its alias; an SOS says so. */
    private String push(Devices.Watch watch, JsonObject message) {
        UMessage push = new UMessage();
        push.title = watch.deviceNickname;
        push.text = "audio".equals(message.get("template").getAsString()) ? "发来一条语音" : message.get("message").getAsString();
        push.extra.put("deviceId", watch.imei);
        push.extra.put("msgType", "");
        push.extra.put("SOS", String.valueOf("sos".equals(message.get("template").getAsString())));
        for (Devices.Contact contact : new ArrayList<Devices.Contact>(watch.contacts)) {
            if (contact.userId != 0 && !Devices.APPLY.equals(contact.role)
                    && PushAgent.deliver(String.valueOf(contact.userId), ALIAS_TYPE, push)) {
                break;
            }
        }
        return message.get("id").getAsString();
    }

    private Devices.Watch known(String imei) {
        try {
            return mService.devices.watch(imei);
        } catch (WatchService.Refusal refusal) {
            throw new IllegalArgumentException(refusal.getMessage() + ": " + imei);
        }
    }

    private List<JsonObject> list(int userId, String imei) {
        String key = userId + "/" + imei;
        if (!mLists.containsKey(key)) {
            mLists.put(key, new ArrayList<JsonObject>());
        }
        return mLists.get(key);
    }

    private static long id(JsonObject message) {
        return Long.parseLong(message.get("id").getAsString());
    }
}
