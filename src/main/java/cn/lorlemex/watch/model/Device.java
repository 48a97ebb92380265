/*
 * Models one device from a list response. parseData takes the response's device list, reads a map
 * of ExtDeviceInfo keyed by device id from the response's ext JSON under "device", and merges
 * those entries into the listed devices, filling a default nickname where none is set. It returns
 * null when the response or its result is null.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.ResUtil;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class Device extends BaseData{
    //当前定位位置
    public LocationPoint mCurLocation;
    public String headImage;
    public String status;
    public String contactId;
    public String mDevicePhone;//手机号码
    public String phone;

    public String deviceId;

    public String deviceNickname;

    public String role;

    public String ownerUserId;
    public boolean mHasNewContact;

    public String time;
    public String deviceHeadImage;


    public String nickname;

    //固件版本号
    public String mFirmware;

    public static List<Device> parseData(ApiResponse<ResList<Device>> ret) {
        List<Device> devices = null;
        if (ret != null) {
            if (ret.getRes() != null) {
                devices = ret.getRes().getDatas();
                JsonElement json = ret.getExt().get("device");
                final Map<String, ExtDeviceInfo> deviceExtInfos = GsonUtil.fromJson(json, new TypeToken<Map<String, ExtDeviceInfo>>(){}.getType());
                if (devices != null && devices.size() > 0) {
                    for (Device device : devices) {
                        // A null or empty nickname is replaced by the localized default device
                        // name from resources.
                        if (TextUtils.isEmpty(device.deviceNickname)) {
                            device.deviceNickname = ResUtil.getString(R.string.device_name_def);
                        }

                        if (deviceExtInfos != null && deviceExtInfos.size() > 0) {
                            // Matching is by deviceId; devices missing from the map keep their own
                            // phone, status and firmware values.
                            ExtDeviceInfo extDeviceInfo = deviceExtInfos.get(device.deviceId);
                            if (extDeviceInfo != null) {
                                // The ext phone goes into mDevicePhone rather than phone, while
                                // ext status and firmware overwrite the device's own fields.
                                device.mDevicePhone = extDeviceInfo.phone;
                                device.status = extDeviceInfo.status;
                                device.mFirmware = extDeviceInfo.firmware;
                            }
                        }
                    }
                }
            }
        }
        return devices;
    }
}
