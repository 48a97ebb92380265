package cn.lorlemex.watch.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.event.BluethEvent;
import cn.lorlemex.watch.event.CloseBluetoothEvent;
import cn.lorlemex.watch.helper.EventBusHelper;

import de.greenrobot.event.EventBus;

/**
 * The BLE (GATT) link to the watch for the Suixing (follow) feature. It posts BluethEvent on the
 * SOS bus, where every screen listens (BaseActivity), with the codes that
 * Constants.isBluethConnect mirrors: 1 connecting, 2 connected, 3 disconnected (the watch went
 * out of range), 4 connect failure. After a disconnect, while Suixing is still
 * open, it scans for the watch's name (Constants.mName) and connects again when it is seen.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    private final IBinder mBinder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private boolean mConnected;
    private boolean mScanning;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopScan();
        close();
        super.onDestroy();
    }

    /**
     * Gets the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the watch at address; the result arrives as BluethEvent 2 or 4.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || TextUtils.isEmpty(address)) {
            EventBusHelper.getSosEventBus().post(new BluethEvent(4));
            return false;
        }
        EventBusHelper.getSosEventBus().post(new BluethEvent(1));
        try {
            if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
                if (mBluetoothGatt.connect()) {
                    return true;
                }
                close();
            }
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            mBluetoothDeviceAddress = address;
        } catch (RuntimeException e) {
            // A malformed address or a missing Bluetooth permission.
            Log.w(TAG, "connect " + address, e);
            mBluetoothGatt = null;
        }
        if (mBluetoothGatt == null) {
            EventBusHelper.getSosEventBus().post(new BluethEvent(4));
            return false;
        }
        return true;
    }

    /**
     * Drops the link; the disconnect arrives as BluethEvent 3.
     */
    public void disconnect() {
        stopScan();
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
            } catch (RuntimeException e) {
                Log.w(TAG, "disconnect", e);
            }
        }
    }

    private void close() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.close();
            } catch (RuntimeException e) {
                Log.w(TAG, "close", e);
            }
            mBluetoothGatt = null;
        }
        mConnected = false;
    }

    /**
     * Posted on logout or device switch: closes the link and ends the service.
     */
    public void onEvent(CloseBluetoothEvent event) {
        if (event != null && event.is_close) {
            stopScan();
            disconnect();
            close();
            mBluetoothDeviceAddress = null;
            stopSelf();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                EventBusHelper.getSosEventBus().post(new BluethEvent(2));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = mConnected;
                mConnected = false;
                EventBusHelper.getSosEventBus().post(new BluethEvent(wasConnected ? 3 : 4));
                if (Constants.isSuixingOpen) {
                    startScan();
                }
            }
        }
    };

    private void startScan() {
        if (mScanning || mBluetoothAdapter == null || TextUtils.isEmpty(Constants.mName)) {
            return;
        }
        try {
            mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
        } catch (RuntimeException e) {
            Log.w(TAG, "startLeScan", e);
        }
    }

    private void stopScan() {
        if (mScanning && mBluetoothAdapter != null) {
            mScanning = false;
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "stopLeScan", e);
            }
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The watch is back in range: connect to it again.
            if (mScanning && Constants.isSuixingOpen && Constants.mName != null
                    && Constants.mName.equals(device.getName())) {
                stopScan();
                Constants.mAddress = device.getAddress();
                connect(device.getAddress());
            }
        }
    };
}
