/*
 * Part of the watch-service stand-in (see WatchService): the watches, the users bound to them
 * (one contact record each, with a role) and the watch's tiles (Device.*, Contact.addNew,
 * Contact.getAllDeviceList, Contact.modify*, Contact.deleteContact, DevUsr.getByOwnerAndDevice,
 * Watch.getFrontButton, and the Image.add upload). A run makes a watch known and activated with addWatch.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class Devices {

    static final String ADMIN = "admin";
    static final String USER = "user";
    static final String APPLY = "apply";

    /** The tiles every watch has, in the order it sends them. */
    private static final String[] TILES = {"shangkejinyong", "lishiguiji", "home_safeguard", "school_safeguard",
            "naozhong", "dingweimoshi", "lianxiren", "shoubiaoshezhi", "shoujishezhi", "suixing", "tonghua",
            "jianting", "yuanchengguanji"};

    public static class Watch {
        public final String imei;
        /** The watch's own SIM number. */
        public String phone = "";
        public String firmware = "1.0";
        public String deviceNickname = "";
        public String deviceHeadImage = "";
        final List<Contact> contacts = new ArrayList<Contact>();

        Watch(String imei) {
            this.imei = imei;
        }
    }

    /** One entry of a watch's contact list; userId 0 for a phone-book entry without an account. */
    static class Contact {
        String id;
        int userId;
        String nickname;
        String phone;
        String headImage = "";
        String role;
        long time = System.currentTimeMillis() / 1000;
    }

    private final WatchService mService;
    private final Map<String, Watch> mWatches = new LinkedHashMap<String, Watch>();
    private final List<BiConsumer<Watch, List<JsonObject>>> mTileSources = new ArrayList<BiConsumer<Watch, List<JsonObject>>>();
    private int mNextContactId = 100001;

    Devices(WatchService service) {
        mService = service;
        service.command("Device.get", r -> {
            Watch watch = watch(r.get("deviceId"));
            JsonObject res = new JsonObject();
            res.addProperty("deviceId", watch.imei);
            res.addProperty("phone", watch.phone);
            return res;
        });
        service.command("DevUsr.getByOwnerAndDevice", r -> {
            // The user's own record on this watch, if any: the app binds a watch only once.
            Accounts.Account user = mService.accounts.user(r);
            Watch watch = watch(r.get("deviceId"));
            Contact contact = contactOf(watch, user.userId);
            JsonArray datas = new JsonArray();
            if (null != contact) {
                datas.add(toDevice(watch, contact));
            }
            return datas;
        });
        service.command("Contact.addNew", r -> {
            Accounts.Account user = mService.accounts.user(r);
            Watch watch = watch(r.get("deviceId"));
            boolean first = !hasAdmin(watch);
            Contact contact = join(watch, user.userId, r.get("nickname"), r.get("phone"));
            if (first && ADMIN.equals(contact.role)) {
                watch.deviceNickname = r.get("deviceNickname");
                watch.deviceHeadImage = nonNull(r.get("deviceHeadImage"));
            }
            return toDevice(watch, contact);
        });
        service.command("Device.setPhone", r -> {
            // The app sends it beside Contact.addNew while binding, so a watch with no admin yet
            // takes it from whoever is binding it.
            Watch watch = watch(r.get("deviceId"));
            mService.accounts.user(r);
            if (hasAdmin(watch)) {
                authorized(r);
            }
            watch.phone = r.required("phone");
            return null;
        });
        service.command("Contact.getAllDeviceList", r -> {
            Accounts.Account user = mService.accounts.user(r);
            JsonArray datas = new JsonArray();
            JsonObject extDevices = new JsonObject();
            for (Watch watch : mWatches.values()) {
                Contact contact = contactOf(watch, user.userId);
                if (null != contact) {
                    datas.add(toDevice(watch, contact));
                    JsonObject info = new JsonObject();
                    info.addProperty("deviceId", watch.imei);
                    info.addProperty("ownerUserId", String.valueOf(user.userId));
                    info.addProperty("status", "1");
                    info.addProperty("phone", watch.phone);
                    info.addProperty("firmware", watch.firmware);
                    extDevices.add(watch.imei, info);
                }
            }
            r.ext.add("device", extDevices);
            return list(datas);
        });
        service.command("Contact.modifyDeviceInfo", r -> {
            Watch watch = authorized(r);
            watch.deviceNickname = r.required("deviceNickname");
            if (null != r.get("deviceHeadImage")) {
                watch.deviceHeadImage = r.get("deviceHeadImage");
            }
            return null;
        });
        service.command("Contact.modify", r -> {
            // An applicant may change their own record; another's needs the admin.
            Watch watch = watch(r.get("deviceId"));
            Contact contact = contactById(watch, r.get("contactId"));
            Contact self = contactOf(watch, mService.accounts.user(r).userId);
            if (null == self) {
                throw new WatchService.Refusal("err.auth.notBound", "未获得该手表的授权");
            }
            if (contact != self && !ADMIN.equals(self.role)) {
                throw new WatchService.Refusal("err.auth.notAdmin", "只有管理员才能修改其他联系人");
            }
            contact.nickname = r.required("nickname");
            contact.phone = r.required("phone");
            if (null != r.get("headImage") && !r.get("headImage").isEmpty()) {
                contact.headImage = r.get("headImage");
            }
            return contact == self ? toDevice(watch, contact) : toWatchContact(watch, contact);
        });
        service.command("Contact.deleteContact", r -> {
            Accounts.Account user = mService.accounts.user(r);
            Watch watch = watch(r.get("deviceId"));
            Contact contact = contactById(watch, r.get("contactId"));
            Contact self = contactOf(watch, user.userId);
            if (null == self || (contact != self && !ADMIN.equals(self.role))) {
                throw new WatchService.Refusal("err.auth.notAdmin", "只有管理员可以删除联系人");
            }
            if (ADMIN.equals(contact.role)) {
                // The admin removing the watch unbinds everyone (delete_device_admin_hint).
                watch.contacts.clear();
            } else {
                watch.contacts.remove(contact);
            }
            return null;
        });
        service.command("Watch.getFrontButton", r -> {
            Watch watch = authorized(r);
            List<JsonObject> tiles = new ArrayList<JsonObject>();
            for (String type : TILES) {
                JsonObject tile = new JsonObject();
                tile.addProperty("id", type);
                tile.addProperty("type", type);
                tile.add("extInfo", new JsonObject());
                tiles.add(tile);
            }
            for (BiConsumer<Watch, List<JsonObject>> source : mTileSources) {
                source.accept(watch, tiles);
            }
            JsonArray datas = new JsonArray();
            for (JsonObject tile : tiles) {
                datas.add(tile);
            }
            return list(datas);
        });
        service.command("Image.add", r -> {
            mService.accounts.user(r);
            byte[] image = r.files.get("image");
            if (null == image) {
                throw new WatchService.Refusal("err.param.image", "缺少图片");
            }
            JsonObject res = new JsonObject();
            res.addProperty("sign", mService.store(image));
            return res;
        });
    }

    /** Makes a watch with this IMEI known and activated. */
    public synchronized Watch addWatch(String imei) {
        Watch watch = new Watch(imei);
        mWatches.put(imei, watch);
        return watch;
    }

    /** A watch bound earlier by this phone's user, as its admin (the state after binding it in the app). */
    public synchronized Watch bind(String imei, String userPhone) {
        Watch watch = addWatch(imei);
        watch.deviceNickname = "宝贝";
        watch.phone = "13900000000";
        addContact(watch, mService.accounts.userId(userPhone), "家人", userPhone, ADMIN);
        return watch;
    }

    /** Another phone's user is let onto a bound watch by its admin, as an authorized user. */
    public synchronized void addUser(String imei, String userPhone) {
        addContact(mWatches.get(imei), mService.accounts.userId(userPhone), "家人", userPhone, USER);
    }

    /** The user is no longer bound to the watch, as when its admin removes them on another phone. */
    public synchronized void unbind(String imei, String userPhone) {
        Watch watch = mWatches.get(imei);
        watch.contacts.remove(contactOf(watch, mService.accounts.userId(userPhone)));
    }

    public synchronized boolean isBound(String imei, String userPhone) {
        return null != contactOf(mWatches.get(imei), mService.accounts.userId(userPhone));
    }

    /** The tiles of Watch.getFrontButton pass through source, which may fill extInfo or add tiles. */
    void addTileSource(BiConsumer<Watch, List<JsonObject>> source) {
        mTileSources.add(source);
    }

    Watch watch(String imei) throws WatchService.Refusal {
        Watch watch = null == imei ? null : mWatches.get(imei);
        if (null == watch) {
            throw new WatchService.Refusal("err.device.notActive", "设备未激活");
        }
        return watch;
    }

    /** The watch of the request's deviceId, which the calling user is bound to as admin or user. */
    Watch authorized(WatchService.Request request) throws WatchService.Refusal {
        Accounts.Account user = mService.accounts.user(request);
        Watch watch = watch(request.get("deviceId"));
        Contact contact = contactOf(watch, user.userId);
        if (null == contact || APPLY.equals(contact.role)) {
            throw new WatchService.Refusal("err.auth.notBound", "未获得该手表的授权");
        }
        return watch;
    }

    Contact contactOf(Watch watch, int userId) {
        for (Contact contact : watch.contacts) {
            if (userId != 0 && contact.userId == userId) {
                return contact;
            }
        }
        return null;
    }

    Contact contactById(Watch watch, String id) throws WatchService.Refusal {
        for (Contact contact : watch.contacts) {
            if (contact.id.equals(id)) {
                return contact;
            }
        }
        throw new WatchService.Refusal("err.contact.notExist", "联系人不存在");
    }

    /** The user's record on the watch; a new one is the admin's on a watch without one, else an application. */
    Contact join(Watch watch, int userId, String nickname, String phone) {
        Contact contact = contactOf(watch, userId);
        if (null == contact) {
            contact = addContact(watch, userId, nickname, phone, hasAdmin(watch) ? APPLY : ADMIN);
        }
        return contact;
    }

    Contact addContact(Watch watch, int userId, String nickname, String phone, String role) {
        Contact contact = new Contact();
        contact.id = String.valueOf(mNextContactId++);
        contact.userId = userId;
        contact.nickname = nonNull(nickname);
        contact.phone = nonNull(phone);
        contact.role = role;
        watch.contacts.add(contact);
        return contact;
    }

    static boolean hasAdmin(Watch watch) {
        for (Contact contact : watch.contacts) {
            if (ADMIN.equals(contact.role)) {
                return true;
            }
        }
        return false;
    }

    /** The contact record of one user for a watch, as the app's Device reads it. */
    static JsonObject toDevice(Watch watch, Contact contact) {
        JsonObject device = new JsonObject();
        device.addProperty("id", contact.id);
        device.addProperty("contactId", contact.id);
        device.addProperty("deviceId", watch.imei);
        device.addProperty("deviceNickname", watch.deviceNickname);
        device.addProperty("deviceHeadImage", watch.deviceHeadImage);
        device.addProperty("headImage", contact.headImage);
        device.addProperty("nickname", contact.nickname);
        device.addProperty("phone", contact.phone);
        device.addProperty("role", contact.role);
        device.addProperty("ownerUserId", String.valueOf(contact.userId));
        device.addProperty("status", "1");
        device.addProperty("time", contact.time);
        return device;
    }

    /** One entry of a watch's contact list, as the app's WatchContact reads it. */
    static JsonObject toWatchContact(Watch watch, Contact contact) {
        JsonObject entry = toDevice(watch, contact);
        entry.addProperty("ownerUserId", contact.userId == 0 ? "" : String.valueOf(contact.userId));
        return entry;
    }

    /** {"count":n,"datas":[...]} */
    static JsonObject list(JsonArray datas) {
        JsonObject list = new JsonObject();
        list.addProperty("count", datas.size());
        list.add("datas", datas);
        return list;
    }

    private static String nonNull(String value) {
        return null == value ? "" : value;
    }
}
