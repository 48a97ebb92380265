/*
 * Shows the user's watch list in the side menu and keeps it current from EventBus events.
 * Obtained, failure and no-network events set deviceList and call refreshDeviceListView, which
 * waits 500 ms through one reusable Runnable on a Handler before it builds or updates the adapter.
 * An item click compares the chosen device with DeviceManager.curDevice and posts events that
 * close the menu and switch devices. When Constants.isSuixingOpen is set, the user is asked to
 * drop the link first. The fragment is registered from onCreate to onDestroy, so events also
 * arrive while its view is gone, and view fields are null-checked.
 */
package cn.lorlemex.watch.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.CloseBluetoothEvent;
import cn.lorlemex.watch.event.DeviceClickEvent;
import cn.lorlemex.watch.event.DeviceObtainedEvent;
import cn.lorlemex.watch.event.DeviceObtainedFailedEvent;
import cn.lorlemex.watch.event.DeviceObtainedNoNetEvent;
import cn.lorlemex.watch.event.LeftMenuCloseEvent;
import cn.lorlemex.watch.event.LoginSucceedEvent;
import cn.lorlemex.watch.event.RefreshAfterErrNetEvent;
import cn.lorlemex.watch.event.RefreshLeftMenuListEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.activity.LoginActivity;
import cn.lorlemex.watch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.watch.ui.activity.PeelingActivity;
import cn.lorlemex.watch.ui.activity.ScanQRCodeActivity;
import cn.lorlemex.watch.ui.adapter.DeviceListAdapter;
import cn.lorlemex.watch.ui.base.BaseFragment;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.StatisticsUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressWarnings("SpellCheckingInspection")
public class MenuLeftFragment extends BaseFragment {

    @Bind(R.id.list_left_menu)
    SuperRecyclerView mSRCCategories;

    @Bind(R.id.iv_err_net)
    ImageView mIVErrNet;

    /**
     * Bound to the looper of the thread that creates the fragment, and the runnable posted to it
     * touches views.
     */
    private Handler handler = new Handler();
    /**
     * Built once and reused, so that removeCallbacks can find and cancel a pending run.
     */
    private Runnable initRCRunnable;
    private DeviceListAdapter deviceListAdapter;
    /**
     * Read when the runnable fires, not when it is posted, so the newest value wins.
     */
    private List<Device> deviceList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_left_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so events delivered while the view is
        // destroyed still update deviceList and the adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The @Bind fields are set here and become null again in onDestroyView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSRCCategories.setLayoutManager(new LinearLayoutManager(getContext()));
        mSRCCategories.setRefreshingColorResources(android.R.color.holo_blue_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        mSRCCategories.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, and the returned list is discarded; the list view
                // only changes through the event handlers.
                DeviceManager.getDeviceList(true);
            }
        });
        // A view made anew, e.g. back from the back stack, shows the adapter built earlier.
        if (deviceListAdapter != null) {
            mSRCCategories.setAdapter(deviceListAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the @Bind fields, which is why later code checks mSRCCategories and mIVErrNet for
        // null.
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending list refresh so the runnable does not run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void refreshDeviceListView() {
        if (mIVErrNet != null) {
            // Hides the error image on every refresh; the failure handlers show it again right
            // after calling this method.
            mIVErrNet.setVisibility(View.INVISIBLE);
        }

        if (initRCRunnable == null) {
            initRCRunnable = new Runnable() {
                @Override
                public void run() {
                    // The first run creates the adapter and attaches it, and later runs only swap
                    // in the data. deviceList may be null here after a failed or no-network event.
                    // Without a view the adapter is attached when the view is made again.
                    if (deviceListAdapter == null) {
                        deviceListAdapter = new DeviceListAdapter(deviceList);
                        deviceListAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(final int position) {
                                Device changeDevice = deviceListAdapter.getDataByIndex(position);
                                // Devices are compared by deviceId. Choosing the current device,
                                // or choosing any device when none is current, skips the dialog
                                // and goes straight to the close and click events.
                                if (DeviceManager.curDevice == null || !changeDevice.deviceId.equals(DeviceManager.curDevice.deviceId)) {

                                    // Switching away while the link is open asks first. Confirming
                                    // clears the old device's status, resets address and
                                    // connection state, and posts a Bluetooth close before the
                                    // switch.
                                    if (Constants.isSuixingOpen) {
                                        DialogHelper.setDisConnectDialog(getActivity(), getString(R.string.change_watch_disconnect_tip),
                                                getString(R.string.change_watch_disconnect_continue),
                                                getString(R.string.cancel), new DialogHelper.OnChooseListener() {

                                                    @Override
                                                    public void onChooseConfirm() {
                                                        if (DeviceManager.curDevice != null) {
                                                            DeviceManager.updateDeviceSuxingStatus(DeviceManager.curDevice.deviceId, false);
                                                        }
                                                        // Reset before any event is posted, so a subscriber
                                                        // that reads these fields sees the cleared state.
                                                        Constants.mAddress = null;
                                                        Constants.isSuixingOpen = false;
                                                        Constants.isBluethConnect = 0;


                                                        EventBus.getDefault().post(new CloseBluetoothEvent(true));
                                                        // In every branch the menu-close event is posted
                                                        // before the DeviceClickEvent.
                                                        EventBus.getDefault().post(new LeftMenuCloseEvent());
                                                        EventBus.getDefault().post(new DeviceClickEvent(deviceListAdapter.getDataByIndex(position)));

                                                    }

                                                    @Override
                                                    public void onChooseCancel() {
                                                        // Cancel only dismisses progress, and the selection
                                                        // and link state stay as they were.
                                                        dismissProgress();
                                                    }

                                                }
                                        );
                                    } else {
                                        EventBus.getDefault().post(new LeftMenuCloseEvent());
                                        EventBus.getDefault().post(new DeviceClickEvent(deviceListAdapter.getDataByIndex(position)));
                                    }
                                } else {
                                    EventBus.getDefault().post(new LeftMenuCloseEvent());
                                    EventBus.getDefault().post(new DeviceClickEvent(deviceListAdapter.getDataByIndex(position)));
                                }
                            }
                        });
                        if (mSRCCategories != null) {
                            mSRCCategories.setAdapter(deviceListAdapter);
                        }
                    } else {
                        deviceListAdapter.setItemDataList(deviceList);
                        deviceListAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        // Cancelling before posting again merges bursts. A failure at 0 ms and a success at 300 ms
        // give a single run at about 800 ms, using the success list.
        handler.removeCallbacks(initRCRunnable);
        handler.postDelayed(initRCRunnable, 500);
    }

    @OnClick(R.id.btn_add_device)
    void addNewDevice() {
        // The menu closes first. A user who is not logged in is sent to the login screen instead
        // of the scanner.
        EventBus.getDefault().post(new LeftMenuCloseEvent());
        if (UserManager.isLogin()) {
            ScanQRCodeActivity.start(this);
        } else {
            startActivity(LoginActivity.class);
        }
    }

    @OnClick(R.id.tv_setting)
    void setting() {
        startActivity(MobilePhoneSetActivity.class);
        // The statistics event is recorded after the settings screen is started.
        StatisticsUtil.onEvent(getContext(), "pv_setting");
    }

    @OnClick(R.id.tv_peeling)
    void peeling() {
        startActivity(PeelingActivity.class);
    }

    @OnClick(R.id.iv_err_net)
    void refresh() {
        EventBus.getDefault().post(new LeftMenuCloseEvent());
        // This fragment does not reload anything itself; the reload is left to
        // RefreshAfterErrNetEvent subscribers.
        EventBus.getDefault().post(new RefreshAfterErrNetEvent());
    }

    /*region EventBus*/

    // 从接口获取到设备列表后，刷新左侧菜单
    public void onEventMainThread(DeviceObtainedEvent deviceObtainedEvent) {
        // Reads the list with false, unlike the login handler, which passes true.
        deviceList = DeviceManager.getDeviceList(false);
        refreshDeviceListView();
    }

    // 获取设备列表失败，显示【刷新】按钮
    public void onEventMainThread(DeviceObtainedFailedEvent deviceObtainedFailedEvent) {
        // Clears the list before the error image is shown. The image is shown after
        // refreshDeviceListView, so the hide in that method does not override it.
        deviceList = null;
        refreshDeviceListView();
        if (mIVErrNet != null) {
            mIVErrNet.setVisibility(View.VISIBLE);
        }
    }

    // 没有网络时，左侧显示【刷新按钮】
    public void onEventMainThread(DeviceObtainedNoNetEvent deviceObtainedNoNetEvent) {
        deviceList = null;
        refreshDeviceListView();
        if (mIVErrNet != null) {
            mIVErrNet.setVisibility(View.VISIBLE);
        }
    }

    // 登录成功后，需要重新获取设备列表
    public void onEventMainThread(LoginSucceedEvent loginSucceedEvent) {
        // Passes true and refreshes with whatever list the call returns at once.
        deviceList = DeviceManager.getDeviceList(true);
        refreshDeviceListView();
    }

    // 收到刷新事件时，刷新列表显示
    public void onEventMainThread(RefreshLeftMenuListEvent refreshLeftMenuListEvent) {
        // Only redraws the current data. Before the first delayed run has created the adapter,
        // this does nothing.
        if (deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /*endregion*/
}
