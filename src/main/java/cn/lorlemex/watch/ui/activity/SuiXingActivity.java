/*
 * Runs the watch-pairing screen over Bluetooth LE: it scans for devices whose names start with
 * "XB-", shows them on a radar widget, and when one is tapped it starts and binds
 * BluetoothLeService to connect to that address. Connection progress arrives as BluethEvent on the
 * EventBus, and onEventMainThread switches between four panels (init, radar, connect status,
 * disconnect) while recording the state in Constants.isBluethConnect. Constants.isSuixingOpen and
 * isBluethConnect outlive the activity, so initView and the adapter-state receiver can rebuild the
 * right panel from them. ButterKnife.bind must run before any panel method, and onDestroy releases
 * the bindings, the receiver and the EventBus registration.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.BluethEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.service.BluetoothLeService;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.view.ISuixingView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.drasaria.lib.radarview.RadarView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SuiXingActivity extends BaseNavTitleActivity implements
        ISuixingView, View.OnClickListener {
    private static final String TAG = "SuixingActivity";
    @Bind(R.id.tvStautsConnect)
    TextView mStatusConnectTv;
    @Bind(R.id.tvBabyName)
    TextView mBabyNameTv;
    @Bind(R.id.tv_init_title)
    TextView mInitTitleTv;
    @Bind(R.id.tv_close_title)
    TextView mExitTitleTv;
    @Bind(R.id.tv_close_title_bottom)
    TextView mExitTitleBottomTv;
    @Bind(R.id.cicle_baby_icon)
    ImageView mBabyIconCircle;
    @Bind(R.id.btn_clickopen)
    Button mOpenBluetoothBtn;
    @Bind(R.id.rel_statusInit)
    View mViewInitStatusRel;
    @Bind(R.id.rel_statusConnect)
    View mViewConnectStatusRel;
    @Bind(R.id.rel_statusDisConnect)
    View mViewDisconnectStatusRel;
    private BluetoothAdapter mBluetoothAdapter;

    private Handler mHandler;
    private Dialog mWarnDialog;
    // 10分钟后停止查找搜索.
    private static final long SCAN_PERIOD = 10 * 60 * 1000;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Static notification id and manager are set from outside through the setters below; onCreate
     * cancels that notification only when both are set and the id is nonzero.
     */
    private static int id;
    private static NotificationManager nm;
    @Bind(R.id.diconnect_tvStautsConnect)
    TextView mStatusConnectTvDis;
    @Bind(R.id.diconnect_tvBabyName)
    TextView mBabyNameTvDis;
    @Bind(R.id.diconnect_cicle_baby_icon)
    ImageView mBabyIconCircleDis;
    @Bind(R.id.lvScanResult)
    RadarView radarView;
    private List<String> lstDevices = new ArrayList<String>();
    /**
     * Set true only after the user confirms closing in closeSuiXing. It makes the next disconnect
     * event show the init/exit panel instead of the warning, and it stops the STATE_ON broadcast
     * from reopening the feature. Events 2, 3 and 4 reset it to false.
     */
    private boolean isMyOperate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sui_xing);
        ButterKnife.bind(this);
        mOpenBluetoothBtn.setOnClickListener(this);
        EventBus.getDefault().register(this);
        // Opening the screen clears the notification posted for this feature, if there is one.
        if (SuiXingActivity.getNm() != null && SuiXingActivity.getId() != 0) {
            SuiXingActivity.getNm().cancel(SuiXingActivity.getId());
        }
        mHandler = new Handler();

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        Constants.mBluethAdapter = mBluetoothAdapter;
        Constants.isKill = false;
        initTitleView();

        // 雷达视图
        radarView.setVisibility(View.INVISIBLE);
        radarView.setDefaultResultImageResId(R.mipmap.icon_suixing_searh_watch);
        // 中心视图
        radarView.setCenterImageResId(R.drawable.btn_bluetooth_style);
        radarView.setTextViewContent(getString(R.string.suixing_tip));
        // 扫描结果点击监听
        radarView.setOnResultClickListener(new RadarView.OnResultClickListener() {
            @Override
            public void onResultClick(String tag) {
                // The tag comes from onLeScan as name|address. split takes a regex, so the pipe is
                // escaped. For example, "XB-01|AA:BB:CC:DD:EE:FF" gives the name at index 0 and
                // the address at index 1.
                String values[] = tag.split("\\|");
                String address = values[1];
                Constants.mAddress = address;
                Constants.mName = values[0];
                // The Constants fields are set before startService because onServiceConnected
                // reads Constants.mAddress and visibleConnect shows Constants.mName.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                visibleConnect(0);
                startService();
            }
        });
        // 雷达视图中心点击监听
        radarView.setOnCenterViewClickListener(new RadarView.OnCenterViewClickListener() {
            @Override
            public void onCenterViewClick() {
                scanLeDevice(true);
            }
        });

        // Listens for adapter on/off changes, so an enable request can resume the flow, and for
        // classic discovery ending, which restarts the LE scan.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(searchDevices, filter);

        // Runs last because it may call startBluetooth, which needs the handler, the adapter and
        // the bound views already set up.
        initView();
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.suixing_title_suixing));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.suixing_cut_suixing));
        mTitleLayout.hideRightBtn();
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSuiXing();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        unregisterReceiver(searchDevices);
        EventBus.getDefault().unregister(this);
        if (mBluetoothAdapter.isDiscovering()) {
            scanLeDevice(false);
        }
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onClick(View v) {
        BitmapFactory.decodeResource(this.getResources(), R.mipmap.splash);

        switch (v.getId()) {
            case R.id.btn_clickopen:
                checkBluetoothIsOpen(0);
                break;
        }
    }

    private void initView() {
        // When the feature was left open, the stored connection code rebuilds the matching panel;
        // otherwise the plain init panel is shown.
        if (Constants.isSuixingOpen) {
            checkBluetoothIsOpen(Constants.isBluethConnect);
        } else {
            visibleInit(false);
        }
    }

    private void checkBluetoothIsOpen(int isConnect) {
        // 未开启蓝牙，请求打开蓝牙
        if (BluetoothAdapter.STATE_OFF == mBluetoothAdapter.getState()) {
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result of this request is not read here. Once the adapter turns on, the
                // receiver's STATE_ON branch continues the flow. Intermediate states such as
                // turning on fall through both branches and do nothing.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else if (BluetoothAdapter.STATE_ON == mBluetoothAdapter.getState()) {// 12开启
            mTitleLayout.showRightBtn();
            Constants.isSuixingOpen = true;
            if (DeviceManager.curDevice != null) {
                // Saves the per-device open flag so the current watch record reflects that the
                // feature is on.
                DeviceManager.updateDeviceSuxingStatus(
                        DeviceManager.curDevice.deviceId, true);
            }
            startBluetooth(isConnect);
        }
    }

    private void startBluetooth(int isConnect) {
        mViewInitStatusRel.setVisibility(View.GONE);
        lstDevices.clear();
        // The argument is a stored Constants.isBluethConnect value: 0 shows the radar and scans; 1
        // or 4 show "connecting" and scan; 2 shows "connected"; 3 shows the failure text. Any
        // other value changes nothing beyond hiding the init panel.
        switch (isConnect) {
            case 0:
                visibleLv();
                scanLeDevice(true);
                break;
            case 1:
            case 4:
                visibleConnect(0);
                scanLeDevice(true);
                break;
            case 2:
                visibleConnect(1);
                break;
            case 3:
                visibleConnect(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventMainThread(BluethEvent bluethEvent) {
        // The event codes map to status panels as follows: 1 is connecting, 2 is connected (this
        // also dismisses the warning), 3 is disconnected, and 4 shows the failure text. Each case
        // writes the code back to Constants.isBluethConnect so that a later startBluetooth can
        // restore the same view.
        switch (bluethEvent.isConnect) {
            case 1:
                // A connecting event that arrives after the feature was closed is shown as the
                // init panel, and the stored state is reset to 0.
                if (Constants.isSuixingOpen) {
                    visibleConnect(0);
                    Constants.isBluethConnect = 1;
                } else {
                    visibleInit(isMyOperate);
                    Constants.isBluethConnect = 0;
                }
                break;
            case 2:
                if (mWarnDialog != null) {
                    mWarnDialog.dismiss();
                }
                visibleConnect(1);
                isMyOperate = false;
                Constants.isBluethConnect = 2;
                break;
            case 3:
                // A disconnect the user asked for shows the exit titles; any other disconnect
                // shows the warning panel and its dialog.
                if (!isMyOperate) {
                    visibleDisconnect();
                } else {
                    visibleInit(true);
                }

                isMyOperate = false;

                if (Constants.isSuixingOpen) {
                    Constants.isBluethConnect = 3;
                } else {
                    Constants.isBluethConnect = 0;
                }
                break;
            case 4:
                visibleConnect(2);
                isMyOperate = false;
                Constants.isBluethConnect = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Receives the service binder after bindService. If initialize fails the activity finishes;
     * otherwise it connects to the address stored from the tapped radar result.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            mBluetoothLeService.connect(Constants.mAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    private void startService() {
        // startService keeps the service running on its own, separate from the binding, and
        // bindService delivers the binder to mServiceConnection.
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        startService(gattServiceIntent);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private BluetoothLeService mBluetoothLeService;

    // 初始状况
    private void visibleInit(boolean isCut) {
        if (mWarnDialog != null) {
            mWarnDialog.dismiss();
        }
        mViewConnectStatusRel.setVisibility(View.GONE);
        mViewDisconnectStatusRel.setVisibility(View.GONE);
        radarView.setVisibility(View.GONE);
        // Exit titles are shown when the user cut the link (isCut) or closed the feature
        // (isMyOperate); otherwise the first-use title is shown. The close button is hidden in
        // every branch.
        if (isCut) {
            mInitTitleTv.setVisibility(View.GONE);
            mExitTitleBottomTv.setVisibility(View.VISIBLE);
            mExitTitleTv.setVisibility(View.VISIBLE);
            mTitleLayout.hideRightBtn();
        } else if (isMyOperate) {
            mInitTitleTv.setVisibility(View.GONE);
            mExitTitleTv.setVisibility(View.VISIBLE);
            mExitTitleBottomTv.setVisibility(View.VISIBLE);
            mTitleLayout.hideRightBtn();
        } else {
            mInitTitleTv.setVisibility(View.VISIBLE);
            mExitTitleTv.setVisibility(View.GONE);
            mExitTitleBottomTv.setVisibility(View.GONE);
            mTitleLayout.hideRightBtn();
        }
        mViewInitStatusRel.setVisibility(View.VISIBLE);

    }

    // 连接状态：0连接中 1已连接 2连接失败
    private void visibleConnect(int status) {
        mViewDisconnectStatusRel.setVisibility(View.GONE);
        mViewInitStatusRel.setVisibility(View.GONE);
        radarView.setVisibility(View.GONE);
        // These status codes differ from the event codes: event 2 maps to status 1, and event 4
        // maps to status 2.
        switch (status) {
            case 0:
                mBabyIconCircle.setImageResource(R.mipmap.icon_suixing_big_watch_none);
                mBabyNameTv.setText(Constants.mName);
                mStatusConnectTv
                        .setText(getString(R.string.suixing_status_txt_connecting));
                break;
            case 1:
                if (mWarnDialog != null) {
                    mWarnDialog.dismiss();
                }
                mBabyIconCircle.setImageResource(R.mipmap.icon_suixing_big_watch);
                mBabyNameTv.setText(Constants.mName);
                mStatusConnectTv
                        .setText(getString(R.string.suixing_status_txt_connected));
                break;
            case 2:
                mBabyIconCircle.setImageResource(R.mipmap.icon_suixing_big_watch_none);
                mBabyNameTv.setText(Constants.mName);
                mStatusConnectTv
                        .setText(getString(R.string.suixing_status_txt_connectfailure));
                break;
        }

        mTitleLayout.showRightBtn();
        mViewConnectStatusRel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the radar panel, together with the close button, while scanning for watches.
     */
    private void visibleLv() {
        if (mWarnDialog != null) {
            mWarnDialog.dismiss();
        }
        mViewConnectStatusRel.setVisibility(View.GONE);
        mViewDisconnectStatusRel.setVisibility(View.GONE);
        mViewInitStatusRel.setVisibility(View.GONE);
        radarView.setVisibility(View.VISIBLE);
        mTitleLayout.showRightBtn();
    }

    private void visibleDisconnect() {
        mViewConnectStatusRel.setVisibility(View.GONE);
        mViewInitStatusRel.setVisibility(View.GONE);
        radarView.setVisibility(View.GONE);
        mViewDisconnectStatusRel.setVisibility(View.VISIBLE);
        mBabyIconCircleDis
                .setImageResource(R.mipmap.icon_suixing_big_watch_none);
        mBabyNameTvDis.setText(Constants.mName);
        mStatusConnectTvDis
                .setText(getString(R.string.suixing_status_txt_disconnect));

        mTitleLayout.showRightBtn();

        // Both branches show a new warning dialog. One that is still showing is dismissed first,
        // so mWarnDialog keeps pointing at the visible one.
        if (mWarnDialog != null && mWarnDialog.isShowing()) {
            mWarnDialog.dismiss();
            mWarnDialog = DialogHelper.showSuixingWarnDialog(this,
                    getString(R.string.suixing_warn_txt));
        } else {
            mWarnDialog = DialogHelper.showSuixingWarnDialog(this,
                    getString(R.string.suixing_warn_txt));
        }
    }

    /**
     * Asks for confirmation, then tears down in order: clear the device flag, show the exit panel,
     * reset the shared state, stop scanning, disconnect and unbind the service. The dialog is
     * closed on either choice.
     */
    private void closeSuiXing() {
        DialogHelper.setDisConnectDialog(SuiXingActivity.this, getString(R.string.confirm_dicconnect),
                getString(R.string.confirm), getString(R.string.cancel), new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        if (DeviceManager.curDevice != null) {
                            DeviceManager.updateDeviceSuxingStatus(DeviceManager.curDevice.deviceId, false);
                        }
                        // Set before the disconnect so that the resulting event 3 shows the exit
                        // panel instead of the warning.
                        isMyOperate = true;
                        visibleInit(true);
                        Constants.isBluethConnect = 0;
                        Constants.isSuixingOpen = false;
                        Constants.mAddress = null;

                        scanLeDevice(false);
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.disconnect();
                            try {
                                // unbindService throws IllegalArgumentException if the connection
                                // is not bound, so the call is wrapped in try/catch and the error
                                // is only printed.
                                unbindService(mServiceConnection);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        dismissDialog();
                    }

                    @Override
                    public void onChooseCancel() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Accepts only names with the "XB-" prefix. For example, "XB-01" passes, while a null name or
     * "MiBand" is rejected.
     */
    private boolean isWatch(String name) {
        if (name != null && name.startsWith("XB-")) {
            return true;
        }
        return false;
    }

    public static NotificationManager getNm() {
        return nm;
    }

    public static void setNm(NotificationManager nm) {
        SuiXingActivity.nm = nm;
    }

    public static int getId() {
        return id;
    }

    public static void setId(int id) {
        SuiXingActivity.id = id;
    }

    /**
     * 蓝牙的回调
     */

    private BroadcastReceiver searchDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // If the extra is absent, the state is treated as STATE_OFF, which only shows a
                // toast.
                int blState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                switch (blState) {
                    case BluetoothAdapter.STATE_OFF:
                        ToastUtil.shortToast(getString(R.string.suixing_blueth_off));
                        break;

                    case BluetoothAdapter.STATE_ON:

                        // Bluetooth just came on: if the feature is not open and the user did not
                        // close it, open it and start from the stored state. If the feature is
                        // already open, just resume from that state.
                        if (!Constants.isSuixingOpen && !isMyOperate) {
                            mTitleLayout.showRightBtn();
                            Constants.isSuixingOpen = true;
                            if (DeviceManager.curDevice != null) {
                                DeviceManager.updateDeviceSuxingStatus(
                                        DeviceManager.curDevice.deviceId, true);
                            }
                            mViewInitStatusRel.setVisibility(View.GONE);
                            radarView.setVisibility(View.VISIBLE);
                            startBluetooth(Constants.isBluethConnect);
                        } else if (Constants.isSuixingOpen) {
                            startBluetooth(Constants.isBluethConnect);
                        }
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // Classic discovery ending restarts the LE scan, which also posts a new delayed
                // stop.
                scanLeDevice(true);
            }
        }
    };

    // 回调结果
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The scan callback hands its work to the UI thread before touching radarView.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A device with no name produces a tag beginning "null|", but the
                            // isWatch check on the raw name filters it out.
                            String resultTag = device.getName() + "|"
                                    + device.getAddress();
                            Log.d("TAG", "=================蓝牙===" + resultTag);
                            if (!TextUtils.isEmpty(resultTag) && isWatch(device.getName())) {
                                // radarView becomes null after ButterKnife.unbind, so late scan
                                // results are dropped here.
                                if (radarView != null) {
                                    radarView.addResult(resultTag);
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Enabling starts the LE scan and posts a stop for SCAN_PERIOD later; each enabling call posts
     * its own delayed stop. Disabling stops the scan at once.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops scanning; scanning resumes only through startBluetooth, a
        // tap on the radar centre, or a discovery-finished broadcast.
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
    }
}
