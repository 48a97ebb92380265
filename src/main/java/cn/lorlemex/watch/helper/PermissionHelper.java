/*
 * Handles runtime permission requests from a view. requestPermissions finds the view's activity
 * and answers at once when there is no activity, the permissions are held, or no support
 * FragmentManager is available. Otherwise it adds a RequestFragment that carries the permissions
 * and listener; the fragment asks the system in onCreate, turns the result into one listener call,
 * optionally offers the settings page, and then removes itself.
 */
package cn.lorlemex.watch.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.ToastUtil;

/**
 * Android 6 runtime permissions. A request asks the system through a small headless fragment in
 * the activity that holds the given view, and answers the listener once the user has chosen.
 * Permissions already held, and every request below Android 6, are answered at once.
 */
public class PermissionHelper {

    /**
     * Tag under which the request fragment is added; several requests may share it.
     */
    private static final String TAG_REQUEST_FRAGMENT = "PermissionHelper";

    public static void requestLocationPermission(ViewGroup rootView, PermissionStatusListener listener) {
        // Passing 0 for both messages means no rationale toast and no settings dialog on refusal.
        requestPermissions(rootView, 0, 0, listener,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * @param rationaleMsg shown before asking again a user who has refused once
     * @param deniedMsg    shown with a way to the app's settings when the user refuses
     */
    public static void requestCameraPermission(ViewGroup rootView, @StringRes int rationaleMsg, @StringRes int deniedMsg,
                                               PermissionStatusListener listener) {
        requestPermissions(rootView, rationaleMsg, deniedMsg, listener, Manifest.permission.CAMERA);
    }

    /**
     * Recording needs the microphone and the storage the voice file is written to.
     */
    public static void requestAudioPermission(ViewGroup rootView, PermissionStatusListener listener) {
        requestPermissions(rootView, 0, 0, listener,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when any of the permissions is not yet granted.
     */
    public static boolean needRequestPermissions(Activity activity, String... permissions) {
        // Below Android 6 permissions come with installation, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : permissions) {
            // The first missing permission decides; an empty list returns false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user why a permission is needed and offers to open the app's settings page.
     */
    public static void showSettingRemindSnackBar(View view, @StringRes int msg) {
        final Activity activity = getActivity(view);
        // A dialog needs a live activity, so the message falls back to a toast.
        if (activity == null || activity.isFinishing()) {
            ToastUtil.shortToast(msg);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.to_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's page in system settings, where permissions can be
                        // switched on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static void requestPermissions(ViewGroup rootView, int rationaleMsg, int deniedMsg,
                                           PermissionStatusListener listener, String... permissions) {
        Activity activity = getActivity(rootView);
        if (activity == null) {
            // Without an activity there is nothing to ask through, so the request counts as
            // refused.
            listener.permissionUnGranted();
            return;
        }
        if (!needRequestPermissions(activity, permissions)) {
            // Already held, so the listener is answered synchronously and no fragment is made.
            listener.permissionGranted();
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            // The headless fragment needs a support FragmentManager.
            listener.permissionUnGranted();
            return;
        }
        if (rationaleMsg != 0) {
            for (String permission : permissions) {
                // The toast shows at most once, and only for a permission the user has refused
                // before.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    ToastUtil.shortToast(rationaleMsg);
                    break;
                }
            }
        }
        RequestFragment fragment = new RequestFragment();
        // The request is held in plain fields, not arguments, so a fragment the system re-creates
        // has mPermissions null.
        fragment.mRootView = rootView;
        fragment.mDeniedMsg = deniedMsg;
        fragment.mListener = listener;
        fragment.mPermissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG_REQUEST_FRAGMENT).commitAllowingStateLoss();
    }

    private static Activity getActivity(View view) {
        Context context = view == null ? null : view.getContext();
        // Unwraps wrappers such as a themed context around the activity; a null view gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Asks for the permissions once it is attached, passes the answer on, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 1;

        private View mRootView;
        private int mDeniedMsg;
        private PermissionStatusListener mListener;
        private String[] mPermissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // Re-created by the system without a request to answer.
                removeSelf();
                return;
            }
            // Asking through the fragment brings the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(mPermissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // A cleared listener means this request was already answered.
            if (requestCode != REQUEST_CODE || mListener == null) {
                return;
            }
            // An empty result, as from an interrupted request, counts as refused. For example,
            // [GRANTED, DENIED] also gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                mListener.permissionGranted();
            } else {
                if (mDeniedMsg != 0) {
                    // Uses the root view to reach the activity for the settings dialog.
                    showSettingRemindSnackBar(mRootView, mDeniedMsg);
                }
                mListener.permissionUnGranted();
            }
            // Clearing the listener makes any later delivery a no-op before the fragment removes
            // itself.
            mListener = null;
            removeSelf();
        }

        private void removeSelf() {
            // The manager is null once the fragment is detached, and then there is nothing to
            // remove.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public interface PermissionStatusListener {
        void permissionGranted();

        /**
         * Also called when there is no activity, or no support FragmentManager, to ask through.
         */
        void permissionUnGranted();
    }
}
