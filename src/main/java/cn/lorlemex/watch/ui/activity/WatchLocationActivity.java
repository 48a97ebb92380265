/*
 * Shows one message's location on a map screen: a title, a time-stamped line of text, the address,
 * and a device portrait placed at the message's coordinates. start passes the Message as a
 * Serializable extra, and onCreate reads it back. When the message is present, showData fills the
 * views and hands off to makeBabyPhotoOnMap. The portrait bitmap is cached in a field. When it is
 * missing, it is downloaded asynchronously and makeBabyPhotoOnMap calls itself again from the
 * callback to draw the overlay.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.map.BaseTitleActivityWithMap;
import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.Message;
import cn.lorlemex.watch.util.BitmapUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StatisticsUtil;

import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class WatchLocationActivity extends BaseTitleActivityWithMap {

    private static final String EXTRA_KEY_MESSAGE = "message";

    private Message message;

    @Bind(R.id.tv_addr)
    TextView mTvAddr;

    private TextView mTVInfoLocatePrecision;

    @Bind(R.id.tv_content)
    TextView mTvContent;
    /**
     * Pads hour and minute to two digits, so 9 becomes "09".
     */
    NumberFormat df = new DecimalFormat("00");

    private LatLng mDeviceCurLocation;

    private View infoView;
    private Bitmap devicePortraitBitmap;

    private Handler handler = new Handler();

    /**
     * Launches this screen for one message, which onCreate reads back with getSerializableExtra
     * under the same key.
     */
    public static void start(Activity activity, Message message) {
        Intent intent = new Intent(activity, WatchLocationActivity.class);
        intent.putExtra(EXTRA_KEY_MESSAGE, message);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_watch_location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setUseDefaultPaddingTop(true);

        message = (Message) getIntent().getSerializableExtra(EXTRA_KEY_MESSAGE);

        // Without a message the screen gets only a generic title with an empty name, and content,
        // address and map stay unfilled.
        if (message != null) {
            showData();
        } else {
            setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), ""));
        }

    }

    private void showData() {

        String template = "";
        // The title depends on the template. SOS gets the alarm title and logs a statistics event.
        // The call templates name the current device only when the message comes from that same
        // device. Other templates use an empty name. An empty template sets no title here.
        if (!TextUtils.isEmpty(message.getTemplate())) {
            template = message.getTemplate();
            switch (template) {
                case "sos":
                    mTitleLayout.setTitleTxt(ResUtil.getString(R.string.sos_title_alarm_location));
                    StatisticsUtil.onEvent(this, "SOS_address");
                    break;
                case "call_miss":
                case "called_succ":
                    String deviceNickName = "";
                    if (message.getDeviceId() != null && DeviceManager.curDevice != null && message.getDeviceId().equals(DeviceManager.curDevice.deviceId)) {
                        if (!TextUtils.isEmpty(DeviceManager.curDevice.deviceNickname)) {
                            deviceNickName = DeviceManager.curDevice.deviceNickname;
                        }
                    }
                    setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), deviceNickName));
                    break;
                default:
                    setTitleTxt(String.format(ResUtil.getString(R.string.sos_title_watch_location), ""));
                    break;
            }
        }

        String time = "";
        if (!TextUtils.isEmpty(message.getTime())) {
            try {
                Calendar calendar = Calendar.getInstance();
                // The message time is read as seconds and converted to milliseconds, then the
                // local hour and minute are formatted, so a local time of 9:05 gives "09:05". A
                // non-numeric value throws, is caught, and leaves the time empty.
                calendar.setTimeInMillis(Long.valueOf(message.getTime()) * 1000);
                time = df.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + df.format(calendar.get(Calendar.MINUTE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // SOS content is the time, the nickname or default device name, then the SOS hint. The
        // device is looked up by the message's id rather than taken from the current device.
        if ("sos".equals(message.getTemplate())) {
            Device device = DeviceManager.getDeviceByDeviceId(message.getDeviceId());
            if (device != null && !TextUtils.isEmpty(device.deviceNickname)) {
                String content = time + " " + device.deviceNickname + ResUtil.getString(R.string.watch_location_sos_hint);
                mTvContent.setText(content);
            } else {
                String content = time + " " + ResUtil.getString(R.string.device_name_def) + ResUtil.getString(R.string.watch_location_sos_hint);
                mTvContent.setText(content);
            }
        } else {
            String content = "";
            Device device = DeviceManager.getDeviceByDeviceId(message.getDeviceId());
            String deviceName;

            // With extra info, the in-guard text follows the device name with a trailing colon,
            // and an empty in-guard text leaves the content blank. Without extra info, the message
            // body is used instead.
            if (message.getExtInfo() != null) {
                if (TextUtils.isEmpty(message.getExtInfo().getInGuard())) {
                    mTvContent.setText(content);
                } else {
                    if (device != null) {
                        if (TextUtils.isEmpty(device.deviceNickname)) {
                            deviceName = ResUtil.getString(R.string.device_name_def);
                        } else {
                            deviceName = device.deviceNickname;
                        }
                    } else {
                        deviceName = ResUtil.getString(R.string.device_name_def);
                    }
                    content = time + " " + deviceName + message.getExtInfo().getInGuard() + ":";
                    mTvContent.setText(content);
                }
            } else {
                if (device != null) {
                    if (TextUtils.isEmpty(device.deviceNickname)) {
                        deviceName = ResUtil.getString(R.string.device_name_def);
                    } else {
                        deviceName = device.deviceNickname;
                    }
                } else {
                    deviceName = ResUtil.getString(R.string.device_name_def);
                }
                if (!TextUtils.isEmpty(message.getMessage())) {
                    // Carriage returns and line feeds are stripped so the content stays on one
                    // line, e.g. "at\r\nschool" becomes "atschool".
                    content = time + " " + deviceName + message.getMessage().replaceAll("\r|\n", "") + ":";
                    mTvContent.setText(content);
                } else {
                    mTvContent.setText(content);
                }
            }
        }

        // The address is cleared rather than left as it was when the extra info or its address is
        // missing.
        if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAddr())) {
            mTvAddr.setText(message.getExtInfo().getAddr());
        } else {
            mTvAddr.setText("");
        }

        if (message.getExtInfo() != null)
            makeBabyPhotoOnMap();
    }

    /**
     * Needs a message with extra info and a current device. The downloaded portrait belongs to the
     * current device, not to the message's device.
     */
    public void makeBabyPhotoOnMap() {

        if (message != null && message.getExtInfo() != null) {

            mDeviceCurLocation = new LatLng(message.getExtInfo().getLat(), message.getExtInfo().getLon());

            if (DeviceManager.curDevice != null) {
                // A cached bitmap is drawn at once with the precision text, and the info window is
                // shown. Otherwise the download callback stores a bitmap and re-enters this
                // method, which then takes this branch.
                if (devicePortraitBitmap != null) {
                    setBabyPortraitOverlay(PortraitOverlay.babySOSPortraitOverlay(mDeviceCurLocation, devicePortraitBitmap, 90, message.getExtInfo().getLocatePrecisionStr()));
                    showBabyInfoWindow();
                } else {
                    DeviceManager.getDevicePortraitBitmap(this, DeviceManager.curDevice, new DeviceManager.ImageDownloadListener() {
                        @Override
                        public void onDownloadFinished(Bitmap bitmap) {
                            //非 Activity状态为destroy
                            if (isFinishing()) {
                                return;
                            }
                            // A null download result falls back to the themed default portrait
                            // before it is cached and this method is re-entered.
                            if (bitmap == null) {
                                bitmap = BitmapUtil.getBitmapFromResource(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def));
                            }
                            devicePortraitBitmap = bitmap;
                            makeBabyPhotoOnMap();
                        }
                    });
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding nulls the bound text views, and pending posts on the handler are then dropped
        // so none runs after destruction.
        ButterKnife.unbind(this);

        handler.removeCallbacksAndMessages(null);
    }
}
