package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.service.BluetoothLeService;
import cn.lorlemex.watch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.watch.ui.activity.SuiXingActivity;

import com.drasaria.lib.radarview.RadarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 31, follow mode. The watch's Bluetooth is played through Robolectric's: the run puts the
 * watch's advertisement into the scan and accepts or drops its GATT link; Robolectric hosts the
 * app's BluetoothLeService when the screen binds it.
 */
public class FollowModeTest extends AppTestBase {

    @Test
    public void findsWatchConnectsAndWarnsWhenItIsLost() {
        logInWithWatch("13800006101", "860000000006101");
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        BluetoothLeService link = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                link.onBind(null));

        ActivityController<SuiXingActivity> screen = Robolectric.buildActivity(SuiXingActivity.class).setup();
        SuiXingActivity follow = screen.get();
        settle();
        click(follow, R.id.btn_clickopen);
        RadarView radar = (RadarView) follow.findViewById(R.id.lvScanResult);
        assertEquals(View.VISIBLE, radar.getVisibility());

        // Nearby: the watch and a phone.
        BluetoothDevice watch = bluetooth.getRemoteDevice("00:11:22:33:61:01");
        shadowOf(watch).setName("XB-6101");
        BluetoothDevice phone = bluetooth.getRemoteDevice("00:11:22:33:61:02");
        shadowOf(phone).setName("Phone");
        advertise(bluetooth, watch, phone);
        assertNull(radar.findViewWithTag("Phone|00:11:22:33:61:02"));
        radar.findViewWithTag("XB-6101|00:11:22:33:61:01").performClick();
        settle();
        assertEquals(follow.getString(R.string.suixing_status_txt_connecting), status(follow));

        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        settle();
        assertEquals(follow.getString(R.string.suixing_status_txt_connected), status(follow));
        assertEquals("XB-6101", ((TextView) follow.findViewById(R.id.tvBabyName)).getText().toString());

        // The user leaves the screen; on another one (not listening on the default bus) the watch
        // goes out of range: the warning shows there.
        screen.pause().stop().destroy();
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        settle();
        assertEquals(settings.getString(R.string.suixing_warn_txt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(3, Constants.isBluethConnect);

        // Back in range, the link is made again and the warning goes.
        advertise(bluetooth, watch);
        shadowOf(watch).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        settle();
        assertEquals(2, Constants.isBluethConnect);
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Logging out closes the link and ends the service.
        click(settings, R.id.tv_log_off);
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(link).isStoppedBySelf());
    }

    @Test
    public void bluetoothOffIsTurnedOnAndTheUserEndsFollowing() {
        logInWithWatch("13800006102", "860000000006102");
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
        SuiXingActivity follow = open(SuiXingActivity.class);
        click(follow, R.id.btn_clickopen);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(follow).getNextStartedActivity().getAction());

        // The user lets Bluetooth be turned on: following starts by itself.
        shadowOf(bluetooth).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.STATE_ON));
        settle();
        assertEquals(View.VISIBLE, follow.findViewById(R.id.lvScanResult).getVisibility());
        assertTrue(Constants.isSuixingOpen);

        click(follow, R.id.title_bar_right_area);
        assertEquals(follow.getString(R.string.confirm_dicconnect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.VISIBLE, follow.findViewById(R.id.tv_close_title).getVisibility());
        assertTrue(!Constants.isSuixingOpen);
        assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
    }

    private static void advertise(BluetoothAdapter bluetooth, BluetoothDevice... devices) {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(bluetooth).getLeScanCallbacks().toArray(new BluetoothAdapter.LeScanCallback[0])) {
            for (BluetoothDevice device : devices) {
                scan.onLeScan(device, -60, new byte[0]);
            }
        }
        settle();
    }

    private static String status(SuiXingActivity follow) {
        return ((TextView) follow.findViewById(R.id.tvStautsConnect)).getText().toString();
    }
}
