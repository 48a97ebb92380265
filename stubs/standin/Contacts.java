/*
 * Part of the watch-service stand-in (see WatchService): a watch's contact list as its admin runs
 * it (Contact.getAllUserList, hasNew, add, setAdmin, setEnpower, setReject, updateContact) over the
 * contact records Devices keeps. A run plays another family member's phone asking for the watch
 * with requestToJoin, the same binding step as Contact.addNew.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Contacts {

    /** Authorized entries a watch may hold besides its admin. */
    private static final int MAX_USERS = 10;

    private final WatchService mService;

    Contacts(WatchService service) {
        mService = service;
        service.command("Contact.getAllUserList", r -> {
            Devices.Watch watch = mService.devices.authorized(r);
            JsonArray datas = new JsonArray();
            for (Devices.Contact contact : visible(watch, self(r, watch))) {
                datas.add(Devices.toWatchContact(watch, contact));
            }
            return Devices.list(datas);
        });
        service.command("Contact.hasNew", r -> {
            Devices.Watch watch = mService.devices.watch(r.get("deviceId"));
            long maxId;
            try {
                maxId = Long.parseLong(r.required("maxId"));
            } catch (NumberFormatException e) {
                throw new WatchService.Refusal("err.param.maxId", "参数错误");
            }
            int count = 0;
            for (Devices.Contact contact : visible(watch, self(r, watch))) {
                if (Long.parseLong(contact.id) > maxId) {
                    count++;
                }
            }
            return count;
        });
        service.command("Contact.add", r -> {
            Devices.Watch watch = admin(r);
            String phone = r.required("phone");
            JsonObject res = new JsonObject();
            for (Devices.Contact contact : watch.contacts) {
                if (phone.equals(contact.phone)) {
                    res.addProperty("_dup", 1);
                    return res;
                }
            }
            checkRoom(watch);
            Devices.Contact contact = mService.devices.addContact(watch, 0, r.required("nickname"), phone, Devices.USER);
            if (null != r.get("headImage")) {
                contact.headImage = r.get("headImage");
            }
            return Devices.toWatchContact(watch, contact);
        });
        service.command("Contact.setAdmin", r -> {
            Devices.Watch watch = admin(r);
            Devices.Contact target = target(r, watch, Devices.USER);
            self(r, watch).role = Devices.USER;
            target.role = Devices.ADMIN;
            return null;
        });
        service.command("Contact.setEnpower", r -> {
            Devices.Watch watch = admin(r);
            Devices.Contact target = target(r, watch, Devices.APPLY);
            checkRoom(watch);
            target.role = Devices.USER;
            return null;
        });
        service.command("Contact.setReject", r -> {
            Devices.Watch watch = admin(r);
            watch.contacts.remove(target(r, watch, Devices.APPLY));
            return null;
        });
        service.command("Contact.updateContact", r -> {
            Devices.Watch watch = admin(r);
            JsonObject orders;
            try {
                orders = JsonParser.parseString(r.required("settingJson")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new WatchService.Refusal("err.param.settingJson", "设置格式错误");
            }
            // Highest order first; entries not named keep their places after them.
            watch.contacts.sort(Comparator.comparingInt((Devices.Contact c) -> {
                JsonElement entry = orders.get(c.id);
                return null == entry ? Integer.MIN_VALUE : entry.getAsJsonObject().get("order").getAsInt();
            }).reversed());
            return null;
        });
    }

    /**
     * Another family member's phone asks for the watch (the account of phone scans its code): an
     * application to the watch's admin, or the admin's record on a watch that has none.
     */
    public void requestToJoin(String imei, String phone, String nickname) throws WatchService.Refusal {
        synchronized (mService) {
            Devices devices = mService.devices;
            devices.join(devices.watch(imei), mService.accounts.userId(phone), nickname, phone);
        }
    }

    /** A phone-book entry the watch's admin added earlier (the state after adding it in the app). */
    public void addEntry(String imei, String nickname, String phone) throws WatchService.Refusal {
        synchronized (mService) {
            mService.devices.addContact(mService.devices.watch(imei), 0, nickname, phone, Devices.USER);
        }
    }

    /** The watch's contact list as the service holds it, one "nickname phone role" an entry ("+image" with an avatar). */
    public List<String> entries(String imei) throws WatchService.Refusal {
        List<String> entries = new ArrayList<String>();
        synchronized (mService) {
            for (Devices.Contact contact : mService.devices.watch(imei).contacts) {
                entries.add(contact.nickname + " " + contact.phone + " " + contact.role + (contact.headImage.isEmpty() ? "" : " +image"));
            }
        }
        return entries;
    }

    /** The entries a user sees: all for the admin, the authorized ones for a user, none for an applicant. */
    private static List<Devices.Contact> visible(Devices.Watch watch, Devices.Contact self) {
        List<Devices.Contact> visible = new ArrayList<Devices.Contact>();
        for (Devices.Contact contact : watch.contacts) {
            if (Devices.ADMIN.equals(self.role)
                    || (Devices.USER.equals(self.role) && !Devices.APPLY.equals(contact.role))) {
                visible.add(contact);
            }
        }
        return visible;
    }

    private Devices.Contact self(WatchService.Request r, Devices.Watch watch) throws WatchService.Refusal {
        Devices.Contact self = mService.devices.contactOf(watch, mService.accounts.user(r).userId);
        if (null == self) {
            throw new WatchService.Refusal("err.auth.notBound", "未获得该手表的授权");
        }
        return self;
    }

    /** The watch of the request, whose admin the caller must be. */
    private Devices.Watch admin(WatchService.Request r) throws WatchService.Refusal {
        Devices.Watch watch = mService.devices.watch(r.get("deviceId"));
        if (!Devices.ADMIN.equals(self(r, watch).role)) {
            throw new WatchService.Refusal("err.auth.notAdmin", "只有管理员可以管理联系人");
        }
        return watch;
    }

    /** The record of targetUserId on the watch, which must hold the given role. */
    private Devices.Contact target(WatchService.Request r, Devices.Watch watch, String role) throws WatchService.Refusal {
        Devices.Contact target = null;
        try {
            target = mService.devices.contactOf(watch, Integer.parseInt(r.required("targetUserId")));
        } catch (NumberFormatException e) {
            // a phone-book entry has no account
        }
        if (null == target || !role.equals(target.role)) {
            throw new WatchService.Refusal("err.contact.notExist", "联系人不存在");
        }
        return target;
    }

    private static void checkRoom(Devices.Watch watch) throws WatchService.Refusal {
        int users = 0;
        for (Devices.Contact contact : watch.contacts) {
            if (Devices.USER.equals(contact.role)) {
                users++;
            }
        }
        if (users >= MAX_USERS) {
            throw new WatchService.Refusal("err.contact.full", "联系人数量已达上限");
        }
    }
}
