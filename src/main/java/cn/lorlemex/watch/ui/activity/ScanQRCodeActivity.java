/*
 * Scans a watch's QR code with the camera, extracts a device code from it and asks the presenter
 * whether the logged-in user can bind that device. Each decoded result flows through
 * toCheckBarcodeResult, which unwraps Base64 content, then through checkQrCodeFormat, which pulls
 * an imei value out of key=value pairs, and ends in checkWhetherCanBind, which shows a dialog and
 * calls the presenter. The presenter answers through getByOwnerAndDeviceError, which resumes
 * scanning, or through getByOwnerAndDeviceSuccess, which opens PerfectWatchInfoActivity. Scanning
 * pauses on each hit and follows the activity's resume and pause.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.ui.base.BaseFragment;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.ScanQRCodePresenter;
import cn.lorlemex.watch.ui.view.IScanQRCodeView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.Size;

import java.util.HashMap;
import java.util.List;

public class ScanQRCodeActivity extends BaseNavTitleActivity implements IScanQRCodeView {

    private CompoundBarcodeView mCompoundBarcodeView;
    private String mPreBarcodeResult;
    private View viewRemindHint;

    TextView mTvShutDown;
    /**
     * Created with this activity as its view, so its results come back through the IScanQRCodeView
     * methods below.
     */
    private ScanQRCodePresenter mScanQRCodePresenter = new ScanQRCodePresenter(this);


    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            // The scanner is paused at the first non-null result so that continuous decoding
            // doesn't report the code again while the check runs. Besides onResume, only the error
            // callback or cancelling the manual dialog resumes it.
            if (result.getText() != null) {
                mPreBarcodeResult = result.getText();
                mCompoundBarcodeView.pause();
                mCompoundBarcodeView.setStatusText(result.getText());
                // 判断 是否绑定
                toCheckBarcodeResult(result);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };

    /**
     * Decodes the text as Base64 and re-encodes the result. The decoded string is used only if
     * that round trip reproduces the scanned text, ignoring the line breaks the encoder adds. A
     * decode failure leaves base64String null, so the raw text is used.
     */
    private void toCheckBarcodeResult(BarcodeResult result) {
        String base64String = null;
        String decodeString = null;
        try {
            decodeString = new String(Base64.decode(result.getText(), Base64.DEFAULT));
            base64String = Base64.encodeToString(decodeString.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重新编码后与原文一致才视为Base64内容
        if (base64String == null || !base64String.replaceAll("\r|\n", "").equals(result.getText())) {
            checkQrCodeFormat(result.getText());
        } else {
            checkQrCodeFormat(decodeString);
        }
    }

    private void checkQrCodeFormat(String text) {
        // 判断 格式、 IMEI
        map.clear();
        try {
            if (text.contains("imei") || text.contains("IMEI")) {
                // Splits on & and then on =, keeping everything after the first = as the value:
                // "imei=123&sn=a=b" maps imei to 123 and sn to a=b. A pair like "sn=" is skipped,
                // because split drops the trailing empty string and leaves one element.
                String[] strings = text.split("&");
                for (String string : strings) {
                    if (string.contains("=")) {
                        String[] itemSplit = string.split("=");
                        if (itemSplit.length >= 2) {
                            map.put(itemSplit[0].trim(), string.replaceFirst(itemSplit[0] + "=", ""));
                        }
                    }
                }
                if ((map.containsKey("imei") && !TextUtils.isEmpty(map.get("imei")))
                        || (map.containsKey("IMEI") && !TextUtils.isEmpty(map.get("IMEI")))) {
                    // The lowercase key wins when both keys are present; if neither has a value,
                    // the whole text is used as the code.
                    if (map.containsKey("imei") && !TextUtils.isEmpty(map.get("imei"))) {
                        checkWhetherCanBind(map.get("imei").trim());
                    } else if (map.containsKey("IMEI") && !TextUtils.isEmpty(map.get("IMEI"))) {
                        checkWhetherCanBind(map.get("IMEI").trim());
                    } else {
                        checkWhetherCanBind(text.trim());
                    }
                } else {
                    checkWhetherCanBind(text.trim());
                }

            } else {
                // 校验是否为纯数字
                Long.valueOf(text.trim());
                // Text without imei reaches this line only when it parses as a long. Otherwise
                // Long.valueOf throws and the catch below passes the same trimmed text on, so
                // every path ends in checkWhetherCanBind.
                checkWhetherCanBind(text.trim());
            }
            map.clear();
        } catch (Exception e) {
            e.printStackTrace();
            checkWhetherCanBind(text.trim());
        }
    }

    /**
     * Scratch map used by checkQrCodeFormat; it is cleared at the start of each parse.
     */
    private HashMap<String, String> map = new HashMap<>();

    /**
     * Asks for camera permission from the fragment's content view, then opens the scanner whether
     * or not permission is granted; a refusal only adds a toast first. A null fragment, or one
     * without an activity, does nothing.
     */
    public static <T extends BaseFragment> void start(final T fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) fragment.getActivity().findViewById(android.R.id.content);
        PermissionHelper.requestCameraPermission(viewGroup, R.string.rationaleMsg_camera_scan, R.string.deniedMsg_camera_scan, new PermissionHelper.PermissionStatusListener() {
            @Override
            public void permissionGranted() {
                fragment.startActivity(ScanQRCodeActivity.class);
            }

            @Override
            public void permissionUnGranted() {
                ToastUtil.shortToast(R.string.deniedMsg_camera_scan);
                fragment.startActivity(ScanQRCodeActivity.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_scan_qr_code);
        mCompoundBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        viewRemindHint = findViewById(R.id.rl_remind_hint);
        mCompoundBarcodeView.decodeContinuous(callback);
        mCompoundBarcodeView.getStatusView().setVisibility(View.GONE);

        initTitleView();

        BarcodeView barcodeView = mCompoundBarcodeView.getBarcodeView();
        // The framing rectangle is set to the full display size, so the whole screen counts as the
        // scan area.
        barcodeView.setFramingRectSize(new Size(DensityUtil.getDisplayWidth(this), DensityUtil.getDisplayHeight(this)));

        mTvShutDown = (TextView) findViewById(R.id.tv_shut_down);
        mTvShutDown.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvShutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the reminder hint between visible and gone.
                viewRemindHint.setVisibility(viewRemindHint.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.scan_qr_code_title));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.manually_add));
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityAndFinishSelf(MainActivity.class);
            }
        });

        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual entry skips the Base64 and IMEI parsing and sends the typed string
                // straight to the bind check. The scanner is paused while the dialog is open, and
                // cancelling pauses and resumes it to restart scanning.
                Dialog dialog = DialogHelper.showInputQRCodeDialog(ScanQRCodeActivity.this, new DialogHelper.OnInputDialogConfimListener() {
                    @Override
                    public void onConfirm(String inputString) {
                        checkWhetherCanBind(inputString);
                    }
                });
                if (dialog != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mCompoundBarcodeView.pause();
                            mCompoundBarcodeView.resume();
                        }
                    });
                }
                mCompoundBarcodeView.pause();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back always leads to MainActivity, which is started, and this screen finished, before
        // the default handling.
        startActivityAndFinishSelf(MainActivity.class);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCompoundBarcodeView.resume();
    }

    @Override

    protected void onPause() {
        super.onPause();
        mCompoundBarcodeView.pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first; the default handling runs only if it returns false.
        return mCompoundBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void getByOwnerAndDeviceError() {
        // Clears the previous result and restarts scanning so another code can be tried, then
        // closes the dialog opened by checkWhetherCanBind.
        mPreBarcodeResult = "";
        mCompoundBarcodeView.pause();
        mCompoundBarcodeView.resume();
        dismissDialog();
    }

    @Override
    public void getByOwnerAndDeviceSuccess(String deviceId, String mobile) {
        mPreBarcodeResult = "";
        PerfectWatchInfoActivity.startActivity(this, deviceId, mobile);
        dismissDialog();
    }

    private void checkWhetherCanBind(String inputText) {
        // Binding needs a logged-in user; otherwise only a toast is shown and no request is made.
        if (UserManager.isLogin()) {
            super.showFinishableDialog();
            mScanQRCodePresenter.checkWhetherCanBind(UserManager.getUserId(), inputText);
        } else {
            ToastUtil.shortToast(R.string.please_login);
        }

    }
}
