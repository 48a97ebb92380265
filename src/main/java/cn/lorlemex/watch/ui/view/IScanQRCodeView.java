package cn.lorlemex.watch.ui.view;

/**
 * Receives the owner and device id on success, and nothing on error.
 */
public interface IScanQRCodeView {
    void getByOwnerAndDeviceSuccess(String owner, String deviceId);

	void getByOwnerAndDeviceError();
}
