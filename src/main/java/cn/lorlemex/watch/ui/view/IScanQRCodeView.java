package cn.lorlemex.watch.ui.view;

/**
 * Receives the device id and the watch's phone number on success, and nothing on error.
 */
public interface IScanQRCodeView {
    void getByOwnerAndDeviceSuccess(String deviceId, String devicePhone);

	void getByOwnerAndDeviceError();
}
