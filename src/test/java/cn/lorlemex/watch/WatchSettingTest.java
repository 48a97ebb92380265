/*
 * Robolectric tests that open the watch settings screen from a logged-in main screen and check
 * what it shows and what the in-test `service` recorded after each action. Shared static helpers
 * walk the screens: `bind` registers an account and binds a watch, `openSettings` goes main screen
 * → function list → settings tile, and `nextController` turns the last started intent into a
 * controller after checking its target class. Read helpers (`text`, `checked`, `tile`,
 * `popupItem`, `recordText`) cast views by id. State is shared through `service` and
 * `DeviceManager.curDevice`, so assertions compare the service's watch record, that singleton and
 * the visible text. Several tests depend on call order, such as unbinding after the screen is open
 * or stopping and restarting the settings controller around the SIM screen.
 */
package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.ui.activity.CostFlowQueryActivity;
import cn.lorlemex.watch.ui.activity.FunctionActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.WatchSettingActivity;
import cn.lorlemex.watch.util.StringUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Devices;

/**
 * The watch settings screen (issue 7): opened from the tile or the empty-SIM dialog, renaming,
 * the SIM, the avatar, the QR code, the switches, the cost/flow query and removing the watch.
 */
public class WatchSettingTest extends AppTestBase {

    @Test
    public void opensFromTheTileWithTheWatchShown() {
        // After this login the settings screen must show the bound watch's nickname, SIM number
        // and version, and the timed power hint still has its default wording because timed power
        // is off.
        MainActivity main = logInWithWatch("13800000701", "860000000000701");
        WatchSettingActivity setting = openSettings(main);
        assertEquals("宝贝", text(setting, R.id.tv_nickname));
        assertEquals("13900000000", text(setting, R.id.tv_sim_card));
        assertEquals("当前版本:1.0", text(setting, R.id.tv_current_version));
        assertEquals("设置手表每天开机和关机的时间", text(setting, R.id.tv_timed_shutdown_hint));
    }

    @Test
    public void renamesTheWatchAndSetsItsSimFromTheEmptySimDialog() {
        // Blanking the service's phone field before login is what makes the main screen raise the
        // empty-SIM prompt that this test follows.
        Devices.Watch watch = bind("13800000702", "860000000000702");
        watch.phone = "";
        MainActivity main = (MainActivity) logIn("13800000702", "pass123");
        settle();
        AlertDialog emptySim = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("手表还没有设置号码,请先设置手表的SIM卡号码", shadowOf(emptySim).getMessage().toString());
        emptySim.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // `nextController` first checks that the prompt's positive button started
        // `WatchSettingActivity`, then builds the screen from that same intent so any extras it
        // carries reach the screen.
        ActivityController<WatchSettingActivity> settingScreen = nextController(main, WatchSettingActivity.class);
        WatchSettingActivity setting = settingScreen.get();
        assertEquals("未设置", text(setting, R.id.tv_sim_card));

        click(setting, R.id.rl_nickname);
        Activity nickname = next(setting);
        EditText name = (EditText) nickname.findViewById(R.id.tv_nickname);
        View finish = nickname.findViewById(R.id.title_bar_right_area);
        // The finish button starts disabled and is enabled only while the field holds text.
        assertFalse(finish.isEnabled());
        name.setText("小明的儿童手表第二代加强版");
        // Input is capped at 10 characters: the 13-character text typed here is cut to its first
        // 10.
        assertEquals("小明的儿童手表第二代", name.getText().toString());
        assertTrue(finish.isEnabled());
        name.setText("");
        assertFalse(finish.isEnabled());
        // `performClick` runs the click listener even on a disabled view, so this still reaches
        // the empty-name check and its toast.
        finish.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("小明的手表");
        finish.performClick();
        settle();
        assertTrue(ShadowToast.showedToast("修改成功"));
        assertTrue(nickname.isFinishing());
        // The rename reaches the service record and the open settings screen without reopening it.
        assertEquals("小明的手表", watch.deviceNickname);
        assertEquals("小明的手表", text(setting, R.id.tv_nickname));

        // The settings screen is moved to the background before the SIM screen opens, and the new
        // number is checked only after `restart().resume()`.
        settingScreen.pause().stop();
        click(setting, R.id.rl_sim_card);
        Activity sim = next(setting);
        EditText number = (EditText) sim.findViewById(R.id.et_sim);
        // Confirming with an empty field gives the enter-number toast and does not close the
        // screen.
        click(sim, R.id.tv_confirm);
        assertEquals("请输入新的手表SIM卡号码", ShadowToast.getTextOfLatestToast());
        number.setText("139-1234 abc");
        // The field keeps only digits, so "139-1234 abc" becomes "1391234"; those seven digits are
        // then refused as the wrong length, while the 11-digit number below is accepted.
        assertEquals("1391234", number.getText().toString());
        click(sim, R.id.tv_confirm);
        assertEquals("号码长度不正确", ShadowToast.getTextOfLatestToast());
        number.setText("13912345678");
        click(sim, R.id.tv_confirm);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sim.isFinishing());
        assertEquals("13912345678", watch.phone);
        settingScreen.restart().resume();
        assertEquals("13912345678", text(setting, R.id.tv_sim_card));
    }

    @Test
    public void changesTheAvatarFromTheGalleryAndToTheDefault() {
        Devices.Watch watch = bind("13800000703", "860000000000703");
        MainActivity main = (MainActivity) logIn("13800000703", "pass123");
        settle();
        WatchSettingActivity setting = openSettings(main);
        ShadowActivity shadow = shadowOf(setting);

        click(setting, R.id.rl_avatar);
        popupItem(R.id.tv_album_get_pic).performClick();
        // The album item starts a pick for result; `receiveResult` feeds back a content URI, after
        // which the screen starts a crop for result, answered with a 150×150 bitmap in the "data"
        // extra.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload finishes asynchronously, so the test waits until the service's head image is
        // set before settling for the toast.
        await(() -> !watch.deviceHeadImage.isEmpty());
        settle();
        assertTrue(ShadowToast.showedToast("修改成功"));
        String sign = watch.deviceHeadImage;
        // The value stored by the service and the one in `DeviceManager.curDevice` must match, so
        // the current device is updated together with the service.
        assertEquals(sign, DeviceManager.curDevice.deviceHeadImage);

        click(setting, R.id.rl_avatar);
        popupItem(R.id.tv_default_avatar).performClick();
        // Only a change from the uploaded value is awaited, not a particular default value.
        await(() -> !sign.equals(watch.deviceHeadImage));
        settle();
        assertEquals(watch.deviceHeadImage, DeviceManager.curDevice.deviceHeadImage);
    }

    @Test
    public void showsTheBindingQrCode() throws Exception {
        MainActivity main = logInWithWatch("13800000704", "860000000000704");
        WatchSettingActivity setting = openSettings(main);
        click(setting, R.id.title_bar_right_area);
        // The QR dialog's content holds one box whose child 0 is the image and child 1 the
        // caption; this walk depends on that order.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) content.getChildAt(0);
        Bitmap qr = ((BitmapDrawable) ((ImageView) box.getChildAt(0)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied into an int array, given to ZXing as an RGB
        // luminance source, binarized and decoded, which proves the image encodes the IMEI and not
        // only the caption text.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("860000000000704", new QRCodeReader().decode(image).getText());
        assertEquals("860000000000704", ((TextView) box.getChildAt(1)).getText().toString());
    }

    @Test
    public void keepsTimedPowerMuteAndStepCounting() {
        String imei = "860000000000705";
        MainActivity main = logInWithWatch("13800000705", imei);
        WatchSettingActivity setting = openSettings(main);

        // Clicking the switch opens a time dialog and leaves the switch unchecked; it is checked
        // only after the confirm and the service's reply.
        click(setting, R.id.switch_compat_timed_shutdown);
        assertFalse(checked(setting, R.id.switch_compat_timed_shutdown));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        settle();
        assertEquals("定时开关机设置成功", ShadowToast.getTextOfLatestToast());
        // Confirming without changing the times saves the defaults, shown in the hint and stored
        // as JSON with isOpen "1", on "06:30" and off "21:30".
        assertEquals("06:30开机  21:30关机", text(setting, R.id.tv_timed_shutdown_hint));
        assertEquals("{\"isOpen\":\"1\",\"on\":\"06:30\",\"off\":\"21:30\"}", service.settings.get(imei, "Powertime").toString());

        click(setting, R.id.switch_compat_alert_volume);
        // The mute switch takes effect at once with a toast and stores mute "1" under the watch's
        // "Device" settings.
        assertEquals("提示音设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", service.settings.get(imei, "Device").getAsJsonObject().get("mute").getAsString());

        click(setting, R.id.switch_compat_step_function);
        // Turning on step counting shows an explanatory alert and stores state "on" under "Step".
        assertEquals("计步功能已打开,手表将记录宝贝每天的步数", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("{\"state\":\"on\"}", service.settings.get(imei, "Step").toString());

        // A fresh settings screen must restore all three switches and the hint from the saved
        // settings.
        WatchSettingActivity reopened = openSettings(main);
        assertTrue(checked(reopened, R.id.switch_compat_timed_shutdown));
        assertEquals("06:30开机  21:30关机", text(reopened, R.id.tv_timed_shutdown_hint));
        assertTrue(checked(reopened, R.id.switch_compat_alert_volume));
        assertTrue(checked(reopened, R.id.switch_compat_step_function));
    }

    @Test
    public void switchesRollBackWhenTheServiceRefuses() {
        String imei = "860000000000706";
        MainActivity main = logInWithWatch("13800000706", imei);
        WatchSettingActivity setting = openSettings(main);
        // The watch is unbound on the service side after the screen is open, so each later change
        // is refused for lack of authorization.
        service.devices.unbind(imei, "13800000706");

        click(setting, R.id.switch_compat_timed_shutdown);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        settle();
        assertEquals("未获得该手表的授权", ShadowToast.getTextOfLatestToast());
        // On refusal the timed switch and hint go back to their earlier state instead of keeping
        // what the user chose.
        assertFalse(checked(setting, R.id.switch_compat_timed_shutdown));
        assertEquals("设置手表每天开机和关机的时间", text(setting, R.id.tv_timed_shutdown_hint));

        click(setting, R.id.switch_compat_alert_volume);
        assertFalse(checked(setting, R.id.switch_compat_alert_volume));
        click(setting, R.id.switch_compat_step_function);
        assertFalse(checked(setting, R.id.switch_compat_step_function));
        // The step setting stays "off" in the service, so the refused change left the stored value
        // unchanged.
        assertEquals("{\"state\":\"off\"}", service.settings.get(imei, "Step").toString());
    }

    @Test
    public void queriesCostAndMarksTheAnswerUnread() {
        String imei = "860000000000707";
        MainActivity main = logInWithWatch("13800000707", imei);
        // Operator answers are queued per watch and query type before the queries are sent.
        service.costFlows.operatorReplies(imei, "cost", "尊敬的客户,您的话费余额为35.20元。");
        service.costFlows.operatorReplies(imei, "flow", "您本月剩余流量为120MB。");
        WatchSettingActivity setting = openSettings(main);

        click(setting, R.id.rl_call_flow_query);
        ActivityController<CostFlowQueryActivity> queryScreen = nextController(setting, CostFlowQueryActivity.class);
        CostFlowQueryActivity query = queryScreen.get();
        click(query, R.id.tv_cost_query);
        assertEquals("查询话费的请求已发送,请耐心等候.", text(query, R.id.tv_send_state));
        // The cost button is disabled while the request is pending and enabled again when the
        // answer arrives, which is what `await` waits for.
        assertFalse(query.findViewById(R.id.tv_cost_query).isEnabled());
        await(() -> query.findViewById(R.id.tv_cost_query).isEnabled());
        settle();
        // Each record's text carries four trailing spaces after the operator's answer.
        assertEquals("尊敬的客户,您的话费余额为35.20元。    ", recordText(query, 0));

        // The flow query is sent and the screen is closed and destroyed before its answer arrives.
        click(query, R.id.tv_flow_query);
        query.onBackPressed();
        queryScreen.pause().stop().destroy();
        WatchSettingActivity back = (WatchSettingActivity) next(query);
        // The late flow answer is shown as unread on the settings screen and as a red dot on the
        // settings tile.
        await(() -> "有新的未读信息".equals(text(back, R.id.tv_call_flow_query_state)));
        click(main, R.id.root_func_menu);
        FunctionActivity functions = (FunctionActivity) next(main);
        assertEquals(View.VISIBLE, tile(functions, "手表设置").findViewById(R.id.iv_red_dot).getVisibility());

        click(back, R.id.rl_call_flow_query);
        CostFlowQueryActivity again = (CostFlowQueryActivity) next(back);
        // Reopened, the list shows the newest record first: the flow answer at index 0 and the
        // cost answer at index 1.
        assertEquals("您本月剩余流量为120MB。    ", recordText(again, 0));
        assertEquals("尊敬的客户,您的话费余额为35.20元。    ", recordText(again, 1));
        // Opening the query screen clears the unread mark, so a newly opened function list shows
        // the dot invisible.
        assertEquals(View.INVISIBLE, tile(open(FunctionActivity.class), "手表设置").findViewById(R.id.iv_red_dot).getVisibility());
    }

    @Test
    public void queriesTheWatchTheScreenWasOpenedFor() {
        String imei = "860000000000711";
        // The login's current watch differs from the one passed in "deviceId", and only the second
        // watch has a queued cost answer, so a record appearing proves the screen queries the
        // watch from its extra.
        logInWithWatch("13800000710", "860000000000710");
        service.devices.bind(imei, "13800000710");
        service.costFlows.operatorReplies(imei, "cost", "您的话费余额为8.00元。");
        ActivityController<CostFlowQueryActivity> queryScreen = start(CostFlowQueryActivity.class,
                new Intent().putExtra("deviceId", imei));
        CostFlowQueryActivity query = queryScreen.get();
        click(query, R.id.tv_cost_query);
        await(() -> query.findViewById(R.id.tv_cost_query).isEnabled());
        settle();
        assertEquals("您的话费余额为8.00元。    ", recordText(query, 0));

        // The user leaves before the service takes the next query.
        query.findViewById(R.id.tv_flow_query).performClick();
        // No assertion follows: the test passes if the pending flow query and its handling after
        // the screen is destroyed raise nothing.
        queryScreen.pause().stop().destroy();
        settle();
        settle();
    }

    @Test
    public void removesTheWatchAsItsAdminUnbindingEveryone() {
        String imei = "860000000000708";
        MainActivity main = logInWithWatch("13800000708", imei);
        // A second account is added as a user of the watch; the account that bound it is the admin
        // here.
        service.accounts.addAccount("13800000718", StringUtil.string2MD5("pass123"));
        service.devices.addUser(imei, "13800000718");
        WatchSettingActivity setting = openSettings(main);
        click(setting, R.id.tv_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // As admin the confirmation warns that the other contacts will be unbound too.
        assertEquals("您是管理员,删除后其他联系人也将解除绑定,确定删除吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After removal the app returns to the main screen and the watch is gone from
        // `DeviceManager`.
        assertTrue(next(setting) instanceof MainActivity);
        assertNull(DeviceManager.getDeviceByDeviceId(imei));
        assertFalse(service.devices.isBound(imei, "13800000708"));
        // Both the admin's and the other user's bindings are removed by the admin's delete.
        assertFalse(service.devices.isBound(imei, "13800000718"));
    }

    @Test
    public void removesTheWatchAsAnAuthorizedUser() {
        String imei = "860000000000709";
        bind("13800000709", imei);
        service.accounts.addAccount("13800000719", StringUtil.string2MD5("pass123"));
        service.devices.addUser(imei, "13800000719");
        // The test logs in as the added user, not as the account that bound the watch.
        MainActivity main = (MainActivity) logIn("13800000719", "pass123");
        settle();
        WatchSettingActivity setting = openSettings(main);
        click(setting, R.id.tv_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A non-admin gets the plain confirmation without the warning about other contacts.
        assertEquals("确定删除这块手表吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(next(setting) instanceof MainActivity);
        assertNull(DeviceManager.getDeviceByDeviceId(imei));
        assertFalse(service.devices.isBound(imei, "13800000719"));
        // Only the user's own binding goes; the binding account stays bound.
        assertTrue(service.devices.isBound(imei, "13800000709"));
    }

    /** A registered user with a watch bound earlier, not yet logged in. */
    private static Devices.Watch bind(String phone, String imei) {
        // The password is stored as its MD5, matching the plain "pass123" that the tests pass to
        // `logIn`.
        service.accounts.addAccount(phone, StringUtil.string2MD5("pass123"));
        // The returned service record is mutated directly by tests (its phone) and read back after
        // UI actions (nickname, head image).
        return service.devices.bind(imei, phone);
    }

    /** Main screen, "more", then the watch settings tile. */
    private static WatchSettingActivity openSettings(MainActivity main) {
        click(main, R.id.root_func_menu);
        FunctionActivity functions = (FunctionActivity) next(main);
        // The click goes to the tile's icon view found inside the matched row.
        tile(functions, "手表设置").findViewById(R.id.iv_func).performClick();
        settle();
        return (WatchSettingActivity) next(functions);
    }

    private static View tile(FunctionActivity functions, String name) {
        RecyclerView list = (RecyclerView) functions.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out as children are searched; a tile off screen is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View tile = list.getChildAt(i);
            if (name.equals(((TextView) tile.findViewById(R.id.tv_name_func)).getText().toString())) {
                return tile;
            }
        }
        // A missing tile fails the test with the tile name instead of a null-pointer error.
        throw new AssertionError("no tile " + name);
    }

    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the component class first turns a wrong navigation into a clear assertion
        // failure.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static View popupItem(int id) {
        // The avatar menu is a PopupWindow, so its items are looked up in the latest popup the
        // application shadow tracked.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private static String recordText(CostFlowQueryActivity query, int index) {
        RecyclerView list = ((cn.lorlemex.superrecyclerview.SuperRecyclerView) query.findViewById(R.id.recycler_view_data)).getRecyclerView();
        // The index counts laid-out children from the top of the list, so 0 is the first visible
        // record.
        return ((TextView) list.getChildAt(index).findViewById(R.id.tv_content)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
