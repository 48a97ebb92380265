package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.PerfectWatchInfoActivity;
import cn.lorlemex.watch.ui.activity.PerfectYourInfoActivity;
import cn.lorlemex.watch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.util.StringUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Devices;

/** Jobs 5, 6 and 7 (b): binding a watch (also one that has its admin), switching watches, removing an unauthorized one. */
public class WatchBindingTest extends AppTestBase {

    @Test
    public void scanningAWatchBindsItAndTheMainScreenShowsIt() {
        // The account stores the MD5 of the password, while logIn is later given the plain
        // "pass123".
        service.accounts.addAccount("13800000501", StringUtil.string2MD5("pass123"));
        // addWatch leaves the watch unbound, so the scanning user becomes its admin, as the role
        // check below expects.
        Devices.Watch watch = service.devices.addWatch("865000000000501");
        MainActivity back = bindByScan("13800000501", "865000000000501", "小明", "13911112222");

        // The SIM typed on the watch-info screen must reach the service's record of the watch.
        assertEquals("13911112222", watch.phone);
        Device bound = DeviceManager.curDevice;
        assertEquals("865000000000501", bound.deviceId);
        assertEquals("小明", bound.deviceNickname);
        assertEquals("admin", bound.role);
        // bindByScan never types "爸爸", so it is the nickname the your-info screen already holds
        // when it is saved.
        assertEquals("爸爸", bound.nickname);
        assertFalse(bound.deviceHeadImage.isEmpty());
        assertFalse(bound.headImage.isEmpty());
        assertEquals(View.VISIBLE, back.findViewById(R.id.prl_device).getVisibility());
        assertEquals(View.VISIBLE, back.findViewById(R.id.prl_guide_bg).getVisibility());
        RecyclerView list = menuList(back);
        // Menu rows are laid out after the data arrives, so the count is awaited before a row is
        // read.
        await(() -> 1 == list.getChildCount());
        assertEquals("小明", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    /** A second family member binds a watch that has its admin: unauthorized until the admin approves. */
    @Test
    public void aSecondMemberBindsAWatchWithAnAdminAndSeesItOnceApproved() throws Exception {
        service.accounts.addAccount("13800000507", StringUtil.string2MD5("pass123"));
        // bind gives the watch an admin first, so the second member only applies; the checks below
        // show the watch keeps the nickname and phone it already had, not the ones typed.
        Devices.Watch watch = service.devices.bind("865000000000507", "13800000507");
        service.accounts.addAccount("13800000508", StringUtil.string2MD5("pass123"));
        MainActivity back = bindByScan("13800000508", "865000000000507", "小刚", "13911113333");
        await(() -> View.VISIBLE == back.findViewById(R.id.ll_unauthorized_del).getVisibility());
        assertEquals("apply", DeviceManager.curDevice.role);
        assertEquals("宝贝", watch.deviceNickname);
        assertEquals("13900000000", watch.phone);

        // On the admin's phone the applicant waits in the contact list and is approved.
        closeScreens();
        // The applicant's screens are closed and the process started over before the admin logs
        // in, as on a second phone.
        freshProcess();
        logIn("13800000507", "pass123");
        WatchContactActivity contacts = open(WatchContactActivity.class);
        // The applicant's row is found by its request text, and its accept button approves it.
        WatchContactTest.row(contacts, R.id.recycler_view, "申请关注宝贝").findViewById(R.id.tv_accept).performClick();
        settle();
        // Index 1 is the second contact entry; after approval it shows the applicant with role
        // user.
        assertEquals("爸爸 13800000508 user +image", service.contacts.entries("865000000000507").get(1));

        closeScreens();
        freshProcess();
        MainActivity approved = (MainActivity) logIn("13800000508", "pass123");
        // The device list arrives asynchronously, and settle lets the role update finish before it
        // is read.
        await(() -> null != DeviceManager.curDevice);
        settle();
        assertEquals("user", DeviceManager.curDevice.role);
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.ll_unauthorized_del).getVisibility());
    }

    @Test
    public void aTypedInImeiOfNoActivatedWatchShowsTheNotActivatedDialog() {
        service.accounts.addAccount("13800000502", StringUtil.string2MD5("pass123"));
        logIn("13800000502", "pass123");
        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class);

        // The title bar's right area opens a dialog for typing an IMEI instead of scanning.
        click(scan, R.id.title_bar_right_area);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        typeIn((EditText) shadowOf(input).getView(), "865000000000599");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A newer dialog than the input dialog means the app has answered the typed IMEI, which no
        // watch in the service has.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != input);

        AlertDialog notActive = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("设备未激活", shadowOf(notActive).getTitle().toString());
        assertEquals(scan.getString(R.string.watch_does_not_exist), shadowOf(notActive).getMessage().toString());
    }

    @Test
    public void aTypedInImeiOfAWatchTheUserHasIsNotBoundAgain() {
        service.accounts.addAccount("13800000509", StringUtil.string2MD5("pass123"));
        service.devices.bind("865000000000509", "13800000509");
        logIn("13800000509", "pass123");
        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class);
        String bound = scan.getString(R.string.the_watch_has_been_bound);

        click(scan, R.id.title_bar_right_area);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        typeIn((EditText) shadowOf(input).getView(), "865000000000509");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends on either outcome, so the asserts below decide which one happened.
        await(() -> bound.equals(ShadowToast.getTextOfLatestToast()) || null != shadowOf(scan).peekNextStartedActivity());

        assertEquals(bound, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).peekNextStartedActivity());
    }

    @Test
    public void theInfoScreensCheckWhatTheUserGives() {
        service.accounts.addAccount("13800000503", StringUtil.string2MD5("pass123"));
        logIn("13800000503", "pass123");
        PerfectWatchInfoActivity watchInfo = open(PerfectWatchInfoActivity.class,
                new Intent().putExtra("deviceId", "865000000000503").putExtra("watchPhoneNum", ""));
        // The checks run in order: nickname, then SIM present, then SIM format, which "139-1111"
        // fails.
        assertToastOnNext(watchInfo, R.string.nickname_cannot_be_empty);
        typeIn(watchInfo.findViewById(R.id.et_boby_nickname), "小红");
        assertToastOnNext(watchInfo, R.string.please_input_baby_watch_sim);
        typeIn(watchInfo.findViewById(R.id.et_sim_card_number), "139-1111");
        assertToastOnNext(watchInfo, R.string.input_sim_card_format_error);

        // Opened without extras there is no deviceId, so once the nickname passes the screen asks
        // for a device.
        PerfectWatchInfoActivity noDevice = open(PerfectWatchInfoActivity.class);
        typeIn(noDevice.findViewById(R.id.et_boby_nickname), "小红");
        assertToastOnNext(noDevice, R.string.please_select_device);

        // The controller is kept so the screen can be recreated later, as on a rotation.
        ActivityController<PerfectYourInfoActivity> yourInfoScreen = start(PerfectYourInfoActivity.class,
                new Intent().putExtra("deviceId", "865000000000503"));
        PerfectYourInfoActivity yourInfo = yourInfoScreen.get();
        typeIn(yourInfo.findViewById(R.id.tv_nickname), "Dad");
        // A Latin nickname such as "Dad" is refused with the not-Chinese hint.
        assertToastOnNext(yourInfo, R.string.not_chinese_hint);
        typeIn(yourInfo.findViewById(R.id.tv_nickname), "爸爸");
        // the phone turned: the screen is made again and gets the typed name back before its pages are laid out
        yourInfo = yourInfoScreen.recreate().get();
        assertEquals("爸爸", ((EditText) yourInfo.findViewById(R.id.tv_nickname)).getText().toString());
        // The IMEI 865000000000503 was never bound in the service, so saving finds no binding and
        // the app sends the user to MainActivity.
        assertToastOnNext(yourInfo, R.string.no_find_bind_info);
        assertEquals(MainActivity.class.getName(), shadowOf(yourInfo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapInTheLeftMenuSwitchesTheMainScreenToThatWatch() {
        service.accounts.addAccount("13800000504", StringUtil.string2MD5("pass123"));
        service.devices.bind("865000000000541", "13800000504");
        service.devices.bind("865000000000542", "13800000504");
        // Seconds, not milliseconds, are the time unit the location reports are given.
        long now = System.currentTimeMillis() / 1000;
        service.locations.report("865000000000541", 39.9163, 116.3972, "北京市东城区景山前街4号", 80, now, "gps");
        service.locations.report("865000000000542", 31.2304, 121.4737, "上海市黄浦区人民大道200号", 60, now, "wifi");
        MainActivity main = (MainActivity) logIn("13800000504", "pass123");
        TextView address = main.findViewById(R.id.tv_info_location);
        // The first bound watch is shown first, so the Beijing address appears before any tap.
        await(() -> "北京市东城区景山前街4号".equals(address.getText().toString()));
        RecyclerView list = menuList(main);
        await(() -> 2 == list.getChildCount());

        // The portrait opens the drawer, and tapping row 1 picks the second watch.
        click(main, R.id.iv_portrait);
        list.getChildAt(1).performClick();
        await(() -> "上海市黄浦区人民大道200号".equals(address.getText().toString()));

        assertEquals("865000000000542", DeviceManager.curDevice.deviceId);
        // Choosing a watch must also close the drawer.
        assertFalse(((android.support.v4.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void anApplicantRemovesTheWatchFromTheUnauthorizedBanner() throws Exception {
        service.accounts.addAccount("13800000505", StringUtil.string2MD5("pass123"));
        service.devices.bind("865000000000505", "13800000505");
        service.accounts.addAccount("13800000506", StringUtil.string2MD5("pass123"));
        // requestToJoin makes the second account an applicant the admin has not yet approved.
        service.contacts.requestToJoin("865000000000505", "13800000506", "家人");
        MainActivity main = (MainActivity) logIn("13800000506", "pass123");
        await(() -> null != DeviceManager.curDevice);
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_unauthorized_del).getVisibility());
        PorterDuffColorFilter dark = new PorterDuffColorFilter(0x99000000, PorterDuff.Mode.SRC_ATOP);
        // While unauthorized, the portrait and the message icon carry the same dark SRC_ATOP
        // filter.
        assertEquals(dark, ((ImageView) main.findViewById(R.id.sd_device_portrait)).getColorFilter());
        assertEquals(dark, ((ImageView) main.findViewById(R.id.iv_msg)).getColorFilter());

        click(main, R.id.ll_unauthorized_del);
        // Confirms the removal dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> View.VISIBLE == main.findViewById(R.id.rl_no_device).getVisibility());

        // The list is reloaded from the service with true, then read with false after settle; it
        // must be empty for the applicant.
        DeviceManager.getDeviceList(true);
        settle();
        assertTrue(DeviceManager.getDeviceList(false).isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_device).getVisibility());
        RecyclerView list = menuList(main);
        await(() -> 0 == list.getChildCount());
        assertEquals(0, list.getChildCount());
    }

    /**
     * The user logs in, scans the watch's code from the main screen's add button and goes through
     * the two info screens; returns the main screen the app goes back to.
     */
    private static MainActivity bindByScan(String phone, String imei, String nickname, String sim) {
        MainActivity main = (MainActivity) logIn(phone, "pass123");
        // Camera permission is granted before the scanner opens, so no permission prompt
        // interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(main, R.id.iv_add_device);
        ScanQRCodeActivity scan = (ScanQRCodeActivity) next(main);
        // The QR text is the Base64 of "imei=865000000000501&sn=X1" for the first test; NO_WRAP
        // keeps a line break out of the code.
        scan(scan, Base64.encodeToString(("imei=" + imei + "&sn=X1").getBytes(), Base64.NO_WRAP));
        PerfectWatchInfoActivity watchInfo = (PerfectWatchInfoActivity) next(scan);
        typeIn(watchInfo.findViewById(R.id.et_boby_nickname), nickname);
        typeIn(watchInfo.findViewById(R.id.et_sim_card_number), sim);
        click(watchInfo, R.id.title_bar_right_area);
        // Saving goes through the service, so the next screen is awaited, not read at once.
        await(() -> null != shadowOf(watchInfo).peekNextStartedActivity());
        PerfectYourInfoActivity yourInfo = (PerfectYourInfoActivity) next(watchInfo);
        click(yourInfo, R.id.title_bar_right_area);
        await(() -> null != shadowOf(yourInfo).peekNextStartedActivity());
        return (MainActivity) next(yourInfo);
    }

    /** The camera's decoder hands the scanned text to the screen. */
    private static void scan(ScanQRCodeActivity scan, String text) {
        CompoundBarcodeView view = scan.findViewById(R.id.barcode_scanner);
        // The private callback field is read by reflection and called directly, skipping the
        // camera and decoder.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        await(() -> null != shadowOf(scan).peekNextStartedActivity());
    }

    /** The user types, taking longer than a screen's short start-up delays. */
    private static void typeIn(EditText field, String text) {
        field.setText(text);
        // One simulated second lets the screen's short delayed work run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertToastOnNext(android.app.Activity screen, int message) {
        // The reset keeps an older toast from passing; if the click shows none, the latest text is
        // null and the assert fails.
        ShadowToast.reset();
        click(screen, R.id.title_bar_right_area);
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView menuList(MainActivity main) {
        // The menu rows live in the RecyclerView that SuperRecyclerView wraps.
        return ((SuperRecyclerView) main.findViewById(R.id.list_left_menu)).getRecyclerView();
    }
}
