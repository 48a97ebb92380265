/*
 * Drives the watch contact screens under Robolectric against the test service's account and
 * contact stores. Each test seeds accounts, entries or join requests, opens WatchContactActivity
 * and acts on its RecyclerView rows, then checks both the rows as drawn and the entries the
 * service holds, each written as nickname, phone and role. The helpers at the end read rows by
 * their text (rows, row, find), tap the add button, menu items and dialog positive buttons, hand a
 * finished ContactManagerActivity's result back to the list, and deliver a Contact.new push for an
 * IMEI. Most taps are followed by settle or an await before anything is asserted.
 */
package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.ui.activity.ContactManagerActivity;
import cn.lorlemex.watch.ui.activity.FunctionActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.util.StringUtil;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 22 and 23: the watch's contact list, its entries, and family members asking to join. */
public class WatchContactTest extends AppTestBase {

    /**
     * One password hash shared by every extra account the tests create; only the phone numbers
     * differ between them.
     */
    private static final String PASS = StringUtil.string2MD5("pass123");

    @Test
    public void theAdminSeesEveryEntryAndTheNewContactDotClears() throws Exception {
        MainActivity main = logInWithWatch("13800090001", "869000000090001");
        service.accounts.addAccount("13800090002", PASS);
        service.contacts.requestToJoin("869000000090001", "13800090002", "妈妈");
        // the first look-up counts every entry as new
        await(() -> DeviceManager.curDevice.mHasNewContact);
        assertTrue(DeviceManager.curDevice.mHasNewContact);

        click(main, R.id.root_func_menu);
        FunctionActivity functions = (FunctionActivity) next(main);
        // The function menu's tile is found by its label text; its red dot mirrors mHasNewContact
        // while the flag is set.
        View tile = row(functions, R.id.recycler_view, "联系人");
        assertEquals(View.VISIBLE, tile.findViewById(R.id.iv_red_dot).getVisibility());
        tile.findViewById(R.id.iv_func).performClick();
        // The intent the tile started is replayed into a fresh controller; setup() takes the list
        // screen through create, start and resume.
        ActivityController<WatchContactActivity> screen = Robolectric.buildActivity(WatchContactActivity.class,
                shadowOf(functions).getNextStartedActivity()).setup();
        // The applicant's row carries its tv_content line after the phone, so it reads as three
        // parts where the admin's row reads as two.
        assertRows(screen.get(), "家人(我) 13800090001", "妈妈 13800090002 申请关注宝贝");
        // Merely showing the list clears the flag.
        assertFalse(DeviceManager.curDevice.mHasNewContact);
        // The list is torn down so the pushes below are handled with no list on screen.
        screen.pause().stop().destroy();

        // the next look-up counts only what came after the entries the list showed
        pushNewContact("869000000090001");
        // Nothing was added after the entries the list showed, so this push leaves the flag off.
        assertFalse(DeviceManager.curDevice.mHasNewContact);
        service.accounts.addAccount("13800090003", PASS);
        service.contacts.requestToJoin("869000000090001", "13800090003", "爷爷");
        pushNewContact("869000000090001");
        await(() -> DeviceManager.curDevice.mHasNewContact);
        assertTrue(DeviceManager.curDevice.mHasNewContact);
    }

    @Test
    public void theAdminAddsAContactWithItsAvatarAndTheSamePhoneIsRefused() throws Exception {
        logInWithWatch("13800090011", "869000000090011");
        WatchContactActivity contacts = open(WatchContactActivity.class);

        Intent started = addScreen(contacts);
        ContactManagerActivity manager = (ContactManagerActivity) next(contacts);
        fill(manager, "爷爷", "13700000011");
        click(manager, R.id.tv_confirm);
        confirm("已将13700000011添加为宝贝的联系人");
        returnTo(contacts, started, manager);
        assertRows(contacts, "家人(我) 13800090011", "爷爷 13700000011");
        // Index 1 is the added entry; the trailing "+image" is how the stored entry shows that the
        // avatar came with it.
        assertEquals("爷爷 13700000011 user +image", service.contacts.entries("869000000090011").get(1));

        // A second add screen is opened from the same list, this time for a phone that is already
        // taken.
        manager = (ContactManagerActivity) next(contacts, addScreen(contacts));
        fill(manager, "奶奶", "13700000011");
        click(manager, R.id.tv_confirm);
        await(() -> "该号码已在联系人中,请勿重复添加".equals(ShadowToast.getTextOfLatestToast()));
        // The refused duplicate keeps the add screen open, and the stored entries stay at the
        // admin plus 爷爷.
        assertFalse(manager.isFinishing());
        assertEquals(2, service.contacts.entries("869000000090011").size());

        // The user leaves as soon as they tap add: the entry is added after, and no error shows.
        ActivityController<ContactManagerActivity> left = start(ContactManagerActivity.class, addScreen(contacts));
        // The controller lets the test destroy the screen right after the tap, before the add
        // request has any chance to answer.
        fill(left.get(), "奶奶", "13700000012");
        left.get().findViewById(R.id.tv_confirm).performClick();
        left.pause().stop().destroy();
        // The third entry proves the add still reached the service after the screen was gone;
        // settle then lets any late callback run before the toast check.
        await(() -> 3 == entryCount("869000000090011"));
        settle();
        assertFalse(ShadowToast.showedToast("服务器错误"));
    }

    @Test
    public void theAdminRenamesPinsAndDeletesAnEntry() throws Exception {
        logInWithWatch("13800090021", "869000000090021");
        service.contacts.addEntry("869000000090021", "爷爷", "13700000021");
        service.contacts.addEntry("869000000090021", "奶奶", "13700000022");
        WatchContactActivity contacts = open(WatchContactActivity.class);

        row(contacts, R.id.recycler_view, "爷爷").performClick();
        // peek, unlike get, leaves the intent queued, so next can still open the edit screen and
        // returnTo can match the result to it.
        Intent started = shadowOf(contacts).peekNextStartedActivity();
        ContactManagerActivity manager = (ContactManagerActivity) next(contacts);
        fill(manager, "外公", "13700000021");
        // The title bar's right area saves the edit; this screen finishes without any confirm
        // dialog.
        manager.mTitleLayout.getRightArea().performClick();
        // The result is handed back only once the edit screen has finished.
        await(manager::isFinishing);
        returnTo(contacts, started, manager);
        assertRows(contacts, "家人(我) 13800090021", "外公 13700000021", "奶奶 13700000022");

        row(contacts, R.id.recycler_view, "奶奶").performLongClick();
        choose("置顶");
        // Pinning moves 奶奶 to the top both on screen and at index 0 of the stored entries.
        assertRows(contacts, "奶奶 13700000022", "家人(我) 13800090021", "外公 13700000021");
        assertEquals("奶奶 13700000022 user", service.contacts.entries("869000000090021").get(0));

        row(contacts, R.id.recycler_view, "外公").performLongClick();
        choose("删除");
        confirm("确定删除联系人外公吗?");
        assertRows(contacts, "奶奶 13700000022", "家人(我) 13800090021");
        // Deleting removes the entry from the service as well as from the list.
        assertEquals(Arrays.asList("奶奶 13700000022 user", "家人 13800090021 admin"),
                service.contacts.entries("869000000090021"));

        // The admin deleting themselves unbinds every member, as the question says.
        row(contacts, R.id.recycler_view, "家人(我)").performLongClick();
        choose("删除");
        confirm("您是管理员,删除自己后所有联系人都将解除与手表的绑定,确定删除吗?");
        // The screen opens the main screen on its own after the unbinding, so the test waits for
        // the started intent instead of asserting it at once.
        await(() -> null != shadowOf(contacts).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
        assertTrue(service.contacts.entries("869000000090021").isEmpty());
    }

    @Test
    public void afterHandingOverAdminTheFormerAdminMayOnlyLeaveTheWatch() throws Exception {
        logInWithWatch("13800090031", "869000000090031");
        service.accounts.addAccount("13800090032", PASS);
        service.contacts.requestToJoin("869000000090031", "13800090032", "妈妈");
        WatchContactActivity contacts = open(WatchContactActivity.class);
        // Accepting is a button inside the applicant's row; tapping the row itself asks to reject
        // instead (see the next test).
        row(contacts, R.id.recycler_view, "妈妈").findViewById(R.id.tv_accept).performClick();
        assertRows(contacts, "家人(我) 13800090031", "妈妈 13800090032");

        row(contacts, R.id.recycler_view, "妈妈").performLongClick();
        choose("设为管理员");
        confirm("确定把管理员转让给妈妈吗?");
        // The admin badge moving to 妈妈's row is the sign that the transfer went through.
        await(() -> View.VISIBLE == row(contacts, R.id.recycler_view, "妈妈").findViewById(R.id.tv_admin).getVisibility());
        assertEquals(View.VISIBLE, row(contacts, R.id.recycler_view, "妈妈").findViewById(R.id.tv_admin).getVisibility());
        // The roles swap in storage: the former admin stays on as a plain user.
        assertEquals(Arrays.asList("家人 13800090031 user", "妈妈 13800090032 admin"),
                service.contacts.entries("869000000090031"));

        addScreen(contacts);
        // A user who is not the admin gets a toast, and no add screen is started.
        assertEquals("只有管理员才能添加联系人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contacts).getNextStartedActivity());

        row(contacts, R.id.recycler_view, "家人(我)").performClick();
        ContactManagerActivity manager = (ContactManagerActivity) next(contacts);
        // Deleting oneself goes through the edit screen's delete button, and its question differs
        // from the admin's wording.
        click(manager, R.id.tv_delete_contact);
        confirm("删除自己后将解除与手表的绑定,确定删除吗?");
        await(() -> null != shadowOf(manager).peekNextStartedActivity());
        assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
        // The watch is gone from this phone's device list as well as from the contacts.
        assertEquals(0, DeviceManager.getDeviceList(false).size());
        assertEquals(Arrays.asList("妈妈 13800090032 admin"), service.contacts.entries("869000000090031"));
    }

    @Test
    public void theAdminApprovesOneRequestToJoinAndRejectsAnother() throws Exception {
        logInWithWatch("13800090041", "869000000090041");
        service.accounts.addAccount("13800090042", PASS);
        service.accounts.addAccount("13800090043", PASS);
        service.contacts.requestToJoin("869000000090041", "13800090042", "妈妈");
        service.contacts.requestToJoin("869000000090041", "13800090043", "爷爷");
        WatchContactActivity contacts = open(WatchContactActivity.class);

        row(contacts, R.id.recycler_view, "妈妈").findViewById(R.id.tv_accept).performClick();
        // The list reloads after the accept before the next row is tapped.
        settle();
        row(contacts, R.id.recycler_view, "爷爷").performClick();
        confirm("确定拒绝该成员的绑定申请吗？");
        assertRows(contacts, "家人(我) 13800090041", "妈妈 13800090042");
        assertEquals(Arrays.asList("家人 13800090041 admin", "妈妈 13800090042 user"),
                service.contacts.entries("869000000090041"));
    }

    @Test
    public void theApplicantTappedIsRejectedThoughTheListReloadedMeanwhile() throws Exception {
        logInWithWatch("13800090061", "869000000090061");
        service.accounts.addAccount("13800090062", PASS);
        service.accounts.addAccount("13800090063", PASS);
        service.accounts.addAccount("13800090064", PASS);
        service.contacts.requestToJoin("869000000090061", "13800090062", "妈妈");
        service.contacts.requestToJoin("869000000090061", "13800090063", "爷爷");
        WatchContactActivity contacts = open(WatchContactActivity.class);

        // While the question is open, 妈妈 takes her request back and 外婆 asks.
        row(contacts, R.id.recycler_view, "爷爷").performClick();
        // Unbinding 妈妈's account withdraws her pending request while the reject question is still
        // open.
        service.devices.unbind("869000000090061", "13800090062");
        service.contacts.requestToJoin("869000000090061", "13800090064", "外婆");
        pushNewContact("869000000090061");
        // The push reloads the list under the open dialog, so the row positions no longer match
        // the ones at the moment of the tap.
        assertRows(contacts, "家人(我) 13800090061", "爷爷 13800090063 申请关注宝贝", "外婆 13800090064 申请关注宝贝");
        confirm("确定拒绝该成员的绑定申请吗？");
        // The reject still goes to 爷爷, the applicant that was tapped, and 外婆's newer request stays
        // pending with the apply role.
        assertRows(contacts, "家人(我) 13800090061", "外婆 13800090064 申请关注宝贝");
        assertEquals(Arrays.asList("家人 13800090061 admin", "外婆 13800090064 apply"),
                service.contacts.entries("869000000090061"));
    }

    @Test
    public void theScreensRefuseAnEntryTheWatchCannotTake() throws Exception {
        logInWithWatch("13800090051", "869000000090051");
        WatchContactActivity contacts = open(WatchContactActivity.class);
        ContactManagerActivity manager = (ContactManagerActivity) next(contacts, addScreen(contacts));
        // Each case holds a nickname, a phone and the toast it must raise: an empty nickname, a
        // non-Chinese nickname, and a phone that is not digits.
        String[][] refused = {{"", "13700000051", "昵称不能为空"}, {"Tom", "13700000051", "昵称只能包含中文"},
                {"爷爷", "电话", "请输入手机号码"}};
        for (String[] entry : refused) {
            fill(manager, entry[0], entry[1]);
            click(manager, R.id.tv_confirm);
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // No refused case reached the service; only the admin's own entry is stored.
        assertEquals(1, service.contacts.entries("869000000090051").size());

        // ten entries besides the admin fill the watch: no adding, no approving
        for (int i = 0; i < 10; i++) {
            // The phones run from 13700000060 to 13700000069, since i is appended as a digit.
            service.contacts.addEntry("869000000090051", "亲友", "1370000006" + i);
        }
        service.accounts.addAccount("13800090052", PASS);
        service.contacts.requestToJoin("869000000090051", "13800090052", "妈妈");
        contacts = open(WatchContactActivity.class);
        // The admin is row 0, the ten entries rows 1 to 10 and the applicant row 11, so scrolling
        // there lays out the applicant's row for row() to find.
        shown(contacts, R.id.recycler_view).scrollToPosition(11);
        addScreen(contacts);
        assertEquals("联系人数量已达上限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contacts).getNextStartedActivity());
        // The toast is cleared so the next check can only pass on a toast raised by the accept
        // tap.
        ShadowToast.reset();
        row(contacts, R.id.recycler_view, "妈妈").findViewById(R.id.tv_accept).performClick();
        assertEquals("联系人数量已达上限", ShadowToast.getTextOfLatestToast());
        // The refused approval leaves the request pending with its apply role.
        assertTrue(service.contacts.entries("869000000090051").contains("妈妈 13800090052 apply"));
    }

    private static void assertRows(Activity activity, String... expected) {
        // Only rows laid out as RecyclerView children are read, in display order, so lists longer
        // than the screen must be scrolled first.
        await(() -> rows(activity).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows(activity));
    }

    private static int entryCount(String imei) {
        try {
            // Any exception from entries is rethrown as an AssertionError so the call can sit
            // inside an await condition.
            return service.contacts.entries(imei).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the list's "add" button; returns the intent it started, if any. */
    private static Intent addScreen(WatchContactActivity contacts) {
        // the button shows once the list has loaded
        await(() -> View.VISIBLE == contacts.mTitleLayout.getRightArea().getVisibility());
        contacts.mTitleLayout.getRightArea().performClick();
        settle();
        // Returns null when the tap only raised a toast, as in the admin and limit checks.
        return shadowOf(contacts).peekNextStartedActivity();
    }

    private static Activity next(Activity from, Intent started) {
        // Fails at once when the tap started nothing, instead of leaving next to fail later.
        assertNotNull(started);
        return next(from);
    }

    private static void fill(ContactManagerActivity manager, String nickname, String phone) {
        ((EditText) manager.findViewById(R.id.tv_nickname)).setText(nickname);
        ((EditText) manager.findViewById(R.id.et_phone)).setText(phone);
    }

    /** The screen closed with a result, which the list that started it receives. */
    private static void returnTo(Activity list, Intent started, Activity screen) {
        assertTrue(screen.isFinishing());
        // Robolectric matches the started intent to its request code and delivers the screen's
        // result code and data to the list's onActivityResult.
        shadowOf(list).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    /** Picks an item of the long-press menu. */
    private static void choose(String item) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // The item is matched by substring in the menu's window, and the first text view that
        // holds it is clicked.
        View view = find(menu.getWindow().getDecorView(), item);
        assertNotNull(item, view);
        view.performClick();
        settle();
    }

    /** Confirms the question the screen asks. */
    private static void confirm(String question) {
        // The dialog may open after a server round trip, so the helper waits for it to be both
        // created and showing.
        await(() -> null != ShadowAlertDialog.getLatestAlertDialog() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must match exactly, punctuation included.
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The push the service sends the admin when someone asks for the watch. */
    private static void pushNewContact(String imei) {
        UMessage message = new UMessage();
        message.text = "有人申请关注手表";
        // deviceId names the watch the push concerns, and msgType Contact.new marks it as a
        // new-contact push.
        message.extra.put("deviceId", imei);
        message.extra.put("msgType", "Contact.new");
        PushAgent.deliver(message);
        settle();
    }

    /** The list's rows as the user reads them: nickname, phone and, for an application, its line. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = shown(activity, R.id.recycler_view);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as its nickname and phone joined by a space, e.g. "妈妈 13800090002".
            String text = ((TextView) row.findViewById(R.id.tv_nickname)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_mobile)).getText();
            TextView content = (TextView) row.findViewById(R.id.tv_content);
            // Only rows that carry tv_content, the applicant rows, get its text appended as a
            // third part.
            rows.add(null == content ? text : text + " " + content.getText());
        }
        return rows;
    }

    /** The row of a list that shows the given text. */
    static View row(Activity activity, int listId, String text) {
        RecyclerView list = shown(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by substring and the first matching child wins, so a label that is part
            // of another row's text may hit that row first.
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** A list as it is drawn once its latest change has been laid out. */
    private static RecyclerView shown(Activity activity, int listId) {
        View view = activity.findViewById(listId);
        // Idling the main looper for 100 ms lets pending adapter updates and layout passes run
        // before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A SuperRecyclerView wraps the RecyclerView that actually holds the rows.
        return view instanceof SuperRecyclerView ? ((SuperRecyclerView) view).getRecyclerView() : (RecyclerView) view;
    }

    private static boolean shows(View view, String text) {
        return null != find(view, text);
    }

    /** The text view under view whose text holds text. */
    private static View find(View view, String text) {
        // A depth-first search that returns the first TextView whose text contains the given text,
        // or null when none does.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
