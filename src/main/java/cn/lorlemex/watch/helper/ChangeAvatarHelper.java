/*
 * Lets an activity replace an avatar image. A bottom popup offers album picking, camera capture
 * behind a camera permission check, and in one variant a default-avatar choice; each starts
 * another activity for a result. The host activity must pass its onActivityResult here. A pick or
 * capture result is then sent to a square crop activity, and the crop's inline bitmap goes to the
 * caller's callback. The camera and the crop step share one fixed file under external storage,
 * capture/head.JPG: the camera writes it and cropping reads it back. The request codes tell the
 * steps apart when results come back.
 */
package cn.lorlemex.watch.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ToastUtil;

import java.io.File;

/**
 * 更换头像的工具助手
 */
public class ChangeAvatarHelper {

    /**
     * request code for pick photo from album
     */
    public static final int REQUEST_CODE_PICK = 1;
    /**
     * Request code for camera capture; a result with this code is answered by cropping the fixed
     * capture file rather than by reading the returned intent.
     */
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 2;
    /**
     * request code for crop photo
     */
    public static final int REQUEST_CODE_IMAGE_CROP = 2003;

    private ChangeAvatarHelper(){}

    /**
     * select image from photo picker  and image capture
     * @param parent     parent view
     */
    public static void showPop(final Activity mActivity, final View parent){
        // Every call builds a new view and window, so the listeners below close only this popup
        // instance.
        View mPopupHeadView = View.inflate(mActivity, R.layout.popup_portrait_cut_menu, null);
        //选择头像来源的pop
        final PopupWindow mHeadPopup = new PopupWindow(mPopupHeadView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        // Album option: dismisses first, then launches the picker; the toast appears only when
        // startPick reports that launching threw.
        TextView mTvAlbumGetPic = (TextView) mPopupHeadView.findViewById(R.id.tv_album_get_pic);
        mTvAlbumGetPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                if(!startPick(mActivity)){
                    ToastUtil.shortToast(R.string.invoking_pick_failure);
                }
            }
        });
        TextView mTvTakePhoto = (TextView) mPopupHeadView.findViewById(R.id.tv_take_photo);
        final ViewGroup group = (ViewGroup) mPopupHeadView.findViewById(R.id.root_view);
            mTvTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHeadPopup.dismiss();
                    // Camera option runs only after PermissionHelper reports the permission
                    // granted; a denial does nothing here. The prompt is shown against parent cast
                    // to ViewGroup, so parent must be a ViewGroup or this click throws
                    // ClassCastException.
                    PermissionHelper.requestCameraPermission((ViewGroup) parent, R.string.rationaleMsg_camera_portrait,R.string.deniedMsg_camera_portrait,  new PermissionHelper.PermissionStatusListener() {
                        @Override
                        public void permissionGranted() {
                            try {
                                // startImageCapture shows its own toasts for missing storage, an
                                // uncreatable directory or a launch failure.
                                startImageCapture(mActivity);
                            } catch (Exception e) {
                                ToastUtil.shortToast(R.string.invoking_image_capture_failure);
                            }
                        }

                        @Override
                        public void permissionUnGranted() {

                        }
                    });
                }
            });
        TextView mCancle = (TextView) mPopupHeadView.findViewById(R.id.tv_cancel);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
            }
        });
        // The background drawable, outside-touchable and focusable settings together let a touch
        // outside the content or the back key dismiss the popup.
        mHeadPopup.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopup.setOutsideTouchable(true);
        mHeadPopup.setFocusable(true);
        // The window is MATCH_PARENT in both directions, so it covers parent's whole window while
        // anchored to the bottom.
        mHeadPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same menu as showPop, but this method also makes the default-avatar entry and its divider
     * visible and wires the entry to the given listener.
     */
    public static void showPopContainDefault(final Activity mActivity, final View parent, final View.OnClickListener defaultAvatarClickListener){
        View mPopupHeadView = View.inflate(mActivity, R.layout.popup_portrait_cut_menu, null);
        //选择头像来源的pop
        final PopupWindow mHeadPopup = new PopupWindow(mPopupHeadView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, false);
        TextView tvDefaultAvatar = (TextView) mPopupHeadView.findViewById(R.id.tv_default_avatar);
        TextView tvDefaultAvatarLine = (TextView) mPopupHeadView.findViewById(R.id.tv_default_avatar_line);
        tvDefaultAvatarLine.setVisibility(View.VISIBLE);
        tvDefaultAvatar.setVisibility(View.VISIBLE);
        tvDefaultAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                // A null listener is allowed; the popup still closes and nothing else happens.
                if (defaultAvatarClickListener != null) {
                    defaultAvatarClickListener.onClick(v);
                }
            }
        });
        TextView mTvAlbumGetPic = (TextView) mPopupHeadView.findViewById(R.id.tv_album_get_pic);
        mTvAlbumGetPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                if(!startPick(mActivity)){
                    ToastUtil.shortToast(R.string.invoking_pick_failure);
                }
            }
        });
        TextView mTvTakePhoto = (TextView) mPopupHeadView.findViewById(R.id.tv_take_photo);
        final ViewGroup group = (ViewGroup) mPopupHeadView.findViewById(R.id.root_view);
        mTvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
                PermissionHelper.requestCameraPermission((ViewGroup) parent, R.string.rationaleMsg_camera_portrait,R.string.deniedMsg_camera_portrait,  new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        try {
                            startImageCapture(mActivity);
                        } catch (Exception e) {
                            ToastUtil.shortToast(R.string.invoking_image_capture_failure);
                        }
                    }

                    @Override
                    public void permissionUnGranted() {

                    }
                });
            }
        });
        TextView mCancle = (TextView) mPopupHeadView.findViewById(R.id.tv_cancel);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopup.dismiss();
            }
        });
        mHeadPopup.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopup.setOutsideTouchable(true);
        mHeadPopup.setFocusable(true);
        mHeadPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens a picker over the external image store with REQUEST_CODE_PICK; returns false only when
     * building or starting the activity throws, for example when no app handles ACTION_PICK.
     */
    private static boolean startPick(Activity mActivity) {
        boolean success = true;
        try {
            Intent mIntent = new Intent(Intent.ACTION_PICK, null);
            mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(mIntent, REQUEST_CODE_PICK);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * capture photo
     */
    private static boolean startImageCapture(Activity mActivity) {
        // Stays false unless the capture intent is actually started; removed storage or a
        // directory that still does not exist each show their own toast and give false.
        boolean success = false;
        try {
            final Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String storageState = Environment.getExternalStorageState();
            // Only MEDIA_REMOVED is rejected here; any other storage state goes on to the
            // directory check.
            if(Environment.MEDIA_REMOVED.equals(storageState)) {
                ToastUtil.shortToast( R.string.find_storage_path_failure);
            }else {
                // The same path is used on every capture, so each new photo replaces the previous
                // one; the capture branch of the result dispatcher rebuilds this exact path.
                File mCaptureFile = new File(Environment.getExternalStorageDirectory() + "/capture/head.JPG");
                File dir = new File(Environment.getExternalStorageDirectory() + "/capture/");
                if(!dir.exists()){
                    dir.mkdirs();
                }
                // Checked again after mkdirs because mkdirs reports failure by return value, not
                // by throwing.
                if(!dir.exists()){
                    ToastUtil.shortToast(R.string.create_storage_path_failure);
                }else {
                    // With EXTRA_OUTPUT the camera writes the image to this file, which is why the
                    // result step reads the file instead of the returned intent.
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
                    mActivity.startActivityForResult(mIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    success = true;
                }
            }
        } catch (Exception e) {
            ToastUtil.shortToast(R.string.invoking_image_capture_failure);
        }
        return success;
    }

    /**
     * @param outputX crop width
     * @param outputY crop height
     */
    private static boolean cropPhoto(Activity mActivity, int requestCode, int resultCode, Intent data,int outputX,int outputY) {
        // Returns true only when a crop activity was launched; a non-OK result or any other
        // request code gives false.
        boolean cropped = false;
        switch (requestCode) {
            case ChangeAvatarHelper.REQUEST_CODE_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // For a pick, the chosen image's Uri comes from the returned intent's data.
                    cropped = cropPhoto(mActivity, data.getData(),outputX,outputY);
                }
                break;
            case ChangeAvatarHelper.REQUEST_CODE_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // For a capture, the image is read from the file startImageCapture asked the
                    // camera to write.
                    File mCaptureFile = new File(Environment.getExternalStorageDirectory() + "/capture/head.JPG");
                    cropped = cropPhoto(mActivity, Uri.fromFile(mCaptureFile),outputX,outputY);
                }
                break;
        }
        return cropped;
    }

    private static void getCROPResult(Activity mActivity, int requestCode,
                                      int resultCode, Intent data, OnCROPResultCallback onCROPResultCallback) {
        // Reads the cropped bitmap from the "data" extra that return-data asks for; resultCode is
        // not checked, so a crop with no intent or no extras calls back with null.
        Bitmap bitmap = data != null ? data.getExtras() == null ? null : (Bitmap) data.getExtras().getParcelable("data") : null;
        if (onCROPResultCallback != null) {
            onCROPResultCallback.callback(bitmap);
        }
    }

    /**
     * @param outputX   的宽
     * @param outputY   的高
     */
    private static boolean cropPhoto(Activity mActivity, Uri uri, int outputX, int outputY) {
        // Builds a request for the "com.android.camera.action.CROP" action with a 1:1 aspect;
        // returns false only if building or starting it throws.
        boolean success = true;
        try {
            // Each side is capped at 350, so 400x200 becomes 350x200, while the aspect extras
            // still ask for a square.
            if (outputX > 350) {
                outputX = 350;
            }
            if (outputY > 350) {
                outputY = 350;
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // If either side is 0, both fall back to 150, so 0x200 gives 150x150.
            if (outputX != 0 && outputY != 0) {
                intent.putExtra("outputX", outputX);
                intent.putExtra("outputY", outputY);
            } else {
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
            }
            // Asks for the cropped bitmap inline in the result intent, where getCROPResult reads
            // it.
            intent.putExtra("return-data", true);
            mActivity.startActivityForResult(intent, ChangeAvatarHelper.REQUEST_CODE_IMAGE_CROP);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * The host activity calls this from its own onActivityResult. Width and height pass through
     * DensityUtil.dip2px before cropPhoto caps them. Pick and capture results start a crop, a crop
     * result reaches onCROPResultCallback, and any other request code is ignored.
     */
    public static void onActivityResult(Activity activity, int width, int height, int requestCode, int resultCode, Intent data, OnCROPResultCallback onCROPResultCallback) {
        switch (requestCode) {
            case ChangeAvatarHelper.REQUEST_CODE_PICK:
                cropPhoto(activity, requestCode, resultCode, data, DensityUtil.dip2px(width), DensityUtil.dip2px(height));
                break;
            case ChangeAvatarHelper.REQUEST_CODE_IMAGE_CAPTURE:
                cropPhoto(activity, requestCode, resultCode, data, DensityUtil.dip2px(width), DensityUtil.dip2px(height));
                break;
            case ChangeAvatarHelper.REQUEST_CODE_IMAGE_CROP:
                getCROPResult(activity, requestCode, resultCode, data ,onCROPResultCallback);
                break;
        }



    }

    /**
     * Receives the cropped bitmap, or null when the crop result carries none.
     */
    public interface OnCROPResultCallback{
        void callback(Bitmap bitmap);
    }

}
