/*
 * Bundles a Device, a head-image string and a Bitmap. Every field has both a getter and a setter,
 * so whoever holds the event can replace any of the three values after construction.
 */
package cn.lorlemex.watch.event;

import android.graphics.Bitmap;

import cn.lorlemex.watch.model.Device;

/**
 * 修改头像成功
 */
public class ModifyAvatarSuccessEvent {

    private Bitmap mAvatarBitmap;
    private Device mDevice;
    private String mDeviceHeadImage;

    public Bitmap getAvatarBitmap() {
        return mAvatarBitmap;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        mAvatarBitmap = avatarBitmap;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setDevice(Device device) {
        mDevice = device;
    }

    public String getDeviceHeadImage() {
        return mDeviceHeadImage;
    }

    public void setDeviceHeadImage(String deviceHeadImage) {
        mDeviceHeadImage = deviceHeadImage;
    }

    /**
     * Arguments are stored exactly as given, with no null checks, so any of the three getters may
     * return null.
     */
    public ModifyAvatarSuccessEvent(Device device, String deviceHeadImage, Bitmap avatarBitmap) {
        mDevice = device;
        mDeviceHeadImage = deviceHeadImage;
        mAvatarBitmap = avatarBitmap;
    }
}
