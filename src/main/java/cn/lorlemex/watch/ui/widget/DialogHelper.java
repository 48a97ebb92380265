/*
 * Static helpers that build each of the app's dialogs on the given activity, show it and pass its
 * buttons to the small listener interfaces at the end. The choice and confirm dialogs go through
 * two private AlertDialog builders. The SOS and Suixing warnings share showWarning, which keeps
 * the shared canShowSosDialog flag false until the warning is dismissed. The contact menu is built
 * from addMenuItem rows inside a bottom dialog from getBottomDialogByWidthAndHeight, which only
 * prepares the window and leaves content and showing to its caller.
 */
package cn.lorlemex.watch.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.activity.MessageActivity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Builds and shows the app's dialogs. Every method takes the Activity the dialog belongs to and
 * does nothing (returning null where it returns a dialog) while that activity is finishing.
 */
public class DialogHelper {
    /**
     * Width passed for dialogs that span the screen.
     */
    public static int WIDTH_DIALOG = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * False while an SOS or Suixing warning dialog is up, so another warning does not cover it.
     */
    public static boolean canShowSosDialog = true;

    /**
     * Null counts as not showable, so callers may pass the activity unchecked. A finishing
     * activity is refused so that no dialog is attached to a window that is going away.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * A spinner with an optional message. A finishable dialog finishes the activity on back.
     */
    public static Dialog showLoadingDialog(final Activity activity, boolean cancelable, boolean cancelOnTouchOutside,
                                           boolean finishable, String msg) {
        if (!canShow(activity)) {
            return null;
        }
        // The content is built in code: a centred column with the spinner on top and the optional
        // message below it.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // The padding is 20 dp in pixels; at density 2.0 that is 40 px around the content and 20
        // px above the message.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        if (!TextUtils.isEmpty(msg)) {
            TextView tvMsg = new TextView(activity);
            tvMsg.setText(msg);
            tvMsg.setPadding(0, padding / 2, 0, 0);
            content.addView(tvMsg);
        }
        final Dialog dialog = new Dialog(activity);
        // The title feature has to be requested before setContentView adds the content, or the
        // platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        // Passing true here also makes the dialog cancelable, as Dialog does for touch-outside
        // cancelling, so it overrides a false cancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (finishable) {
            // The key listener sees keys before the dialog's own back handling, so a back press
            // closes both the dialog and the activity even when cancelable is false.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                    // Acting only on the release and consuming it with true means one back press
                    // triggers this once, and the default cancel on back never runs.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        d.dismiss();
                        activity.finish();
                        return true;
                    }
                    // Other keys, and the back key going down, fall through to the dialog's normal
                    // handling.
                    return false;
                }
            });
        }
        // The caller keeps the returned dialog and dismisses it when loading ends; null means
        // nothing was shown.
        dialog.show();
        return dialog;
    }

    /**
     * Message with confirm and cancel. Cancelling the dialog counts as cancel.
     */
    public static void showChooseHintDialog(Activity activity, String msg, OnChooseListener listener,
                                            boolean cancelable, boolean cancelOnTouchOutside) {
        // The activity is checked for null here only to avoid calling getString on it.
        // showChooseDialog then returns without showing anything for a null or finishing activity.
        showChooseDialog(activity, null, msg, activity == null ? null : activity.getString(R.string.confirm),
                activity == null ? null : activity.getString(R.string.cancel), listener, cancelable, cancelOnTouchOutside);
    }

    /**
     * Same as {@link #showChooseHintDialog}, for confirmations about contacts and devices.
     */
    public static void showContactHintDialog(Activity activity, String msg, OnChooseListener listener,
                                             boolean cancelable, boolean cancelOnTouchOutside) {
        showChooseHintDialog(activity, msg, listener, cancelable, cancelOnTouchOutside);
    }

    /**
     * Message with the given confirm and cancel texts.
     */
    public static void setDisConnectDialog(Activity activity, String msg, String ok, String cancel, OnChooseListener listener) {
        // It can be cancelled by back but not by an outside touch.
        showChooseDialog(activity, null, msg, ok, cancel, listener, true, false);
    }

    public static void showRejectApplyDialog(Activity activity, OnChooseListener listener) {
        if (canShow(activity)) {
            // Both back and an outside touch cancel this hint, which reaches the listener as
            // onChooseCancel.
            showChooseHintDialog(activity, activity.getString(R.string.widget_reject_apply_hint), listener, true, true);
        }
    }

    /**
     * Shared builder for the two-button dialogs. A null title leaves the dialog without a title
     * area.
     */
    private static AlertDialog showChooseDialog(Activity activity, String title, String msg, String ok, String cancel,
                                                final OnChooseListener listener, boolean cancelable, boolean cancelOnTouchOutside) {
        if (!canShow(activity)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onChooseConfirm();
                        }
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onChooseCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onChooseCancel();
                        }
                    }
                })
                .setCancelable(cancelable)
                .create();
        // This is set on the dialog because the builder has no such option; true also makes the
        // dialog cancelable.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * Single-button message labelled with the confirm string. The activity is checked before its
     * string is read.
     */
    public static void showTextAndConfirmDialog(Activity activity, String text, OnConfirmListener listener) {
        if (canShow(activity)) {
            showTextAndConfirmDialog(activity, text, listener, activity.getString(R.string.confirm));
        }
    }

    /**
     * Message with a single button; the listener may be null.
     */
    public static void showTextAndConfirmDialog(Activity activity, String text, OnConfirmListener listener, String buttonText) {
        // The title is null, so only the message and the button are shown.
        showConfirmDialog(activity, null, text, listener, buttonText);
    }

    public static void showTitleTextDialog(Activity activity, String title, String text, OnConfirmListener listener) {
        if (canShow(activity)) {
            showConfirmDialog(activity, title, text, listener, activity.getString(R.string.confirm));
        }
    }

    /**
     * No cancel listener is set, so closing the dialog by back or an outside touch dismisses it
     * without calling onConfirm. Only the button reports.
     */
    private static AlertDialog showConfirmDialog(Activity activity, String title, String text,
                                                 final OnConfirmListener listener, String buttonText) {
        if (!canShow(activity)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * SOS alert for a watch. "View" opens the watch's messages, where the SOS entry leads to its
     * position.
     */
    public static Dialog showSosDialog(final Activity activity, final Device device) {
        // A missing device shows nothing, because both the message and the button need its
        // nickname and id.
        if (!canShow(activity) || device == null) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.widget_sos_title)
                .setMessage(activity.getString(R.string.widget_sos_hint, device.deviceNickname))
                .setPositiveButton(R.string.widget_sos_check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, MessageActivity.class);
                        // MessageActivity gets the watch under the key deviceId; the dialog closes
                        // itself after the click.
                        intent.putExtra("deviceId", device.deviceId);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Shown through showWarning so that the flag blocks other warnings while this one is up.
        showWarning(dialog);
        return dialog;
    }

    /**
     * Suixing (Bluetooth follow) warning with a confirm button.
     */
    public static Dialog showSuixingWarnDialog(Activity activity, String msg) {
        if (!canShow(activity)) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, null)
                .create();
        // Same flag handling as the SOS dialog: closing it in any way clears the flag.
        showWarning(dialog);
        return dialog;
    }

    /**
     * Sets the flag before showing and clears it in the dismiss listener, which runs after button
     * presses, back and outside touches alike. It replaces any dismiss listener set on the dialog
     * earlier.
     */
    private static void showWarning(Dialog dialog) {
        canShowSosDialog = false;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canShowSosDialog = true;
            }
        });
        dialog.show();
    }

    /**
     * Lets the user type the watch's code. Confirm with a non-empty text dismisses the dialog and
     * hands the text on; cancel cancels it, so the dialog's cancel listener runs.
     */
    public static Dialog showInputQRCodeDialog(Activity activity, final OnInputDialogConfimListener listener) {
        if (!canShow(activity)) {
            return null;
        }
        // Single line, so the code stays on one line and Enter does not insert a line break.
        final EditText etCode = new EditText(activity);
        etCode.setSingleLine(true);
        etCode.setHint(R.string.widget_input_qr_code_hint);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.manually_add)
                .setView(etCode)
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        // show must come first, because getButton returns null until the dialog has been created.
        dialog.show();
        // Set after show so an empty input keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so text made only of spaces counts as empty and is
                // ignored; " AB12 " reaches the listener as "AB12".
                String input = etCode.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    // Dismissed before the listener runs, so the listener may open another dialog
                    // or leave the screen.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm(input);
                    }
                }
            }
        });
        return dialog;
    }

    /**
     * The watch's binding QR code with its device id below it.
     */
    public static void showQrDialog(Activity activity, Bitmap bitmap, String deviceId) {
        if (!canShow(activity)) {
            return;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp of padding, for example 48 px at density 3.0.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        ImageView ivQr = new ImageView(activity);
        // The bitmap is shown at its own size, with the id centred below it.
        ivQr.setImageBitmap(bitmap);
        content.addView(ivQr);
        TextView tvId = new TextView(activity);
        tvId.setGravity(Gravity.CENTER);
        tvId.setText(deviceId);
        content.addView(tvId);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        // There are no buttons, so the dialog is closed by back or by touching outside it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * One entry per share platform.
     */
    public static void showShareDialog(Activity activity, final OnShareIconClickListener listener) {
        if (!canShow(activity)) {
            return;
        }
        // One row for each SHARE_MEDIA constant, labelled by its toString, in the enum's order.
        final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.widget_share_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which is the index of the tapped row, and the rows follow the array
                            // order, so it picks the matching platform.
                            listener.onShareIconClick(platforms[which]);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Long-press menu on a contact: pin to top, hand over admin (not offered on one's own entry)
     * and delete. Each choice closes the menu before its listener runs.
     */
    public static void showStickContactDialog(Activity activity, boolean isSelf, String nickname,
                                              final View.OnClickListener stickListener,
                                              final View.OnClickListener adminListener,
                                              final View.OnClickListener deleteListener) {
        if (!canShow(activity)) {
            return;
        }
        // Full width by default, as tall as its content, and flush with the bottom edge.
        final Dialog dialog = getBottomDialogByWidthAndHeight(activity, WIDTH_DIALOG,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.white);
        // The nickname row gets no dialog, so it is a header: greyer and not clickable.
        addMenuItem(content, nickname, null, null);
        addMenuItem(content, activity.getString(R.string.widget_stick_contact), stickListener, dialog);
        // On one's own entry the admin row is skipped, so the menu has four rows instead of five.
        if (!isSelf) {
            addMenuItem(content, activity.getString(R.string.change_to_admin), adminListener, dialog);
        }
        addMenuItem(content, activity.getString(R.string.widget_delete), deleteListener, dialog);
        // Cancel has a dialog but no listener, so tapping it only closes the menu.
        addMenuItem(content, activity.getString(R.string.cancel), null, dialog);
        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * A null dialog makes a header row with no click handling. Otherwise a tap closes the dialog
     * and then calls the listener, if one was given.
     */
    private static void addMenuItem(LinearLayout parent, String text, final View.OnClickListener listener, final Dialog dialog) {
        TextView item = new TextView(parent.getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // 16 scaled pixels. The minimum height below is 48 dp, for example 144 px at density 3.0.
        item.setTextSize(16);
        item.setTextColor(parent.getResources().getColor(dialog == null ? R.color.color_787878 : R.color.color_333333));
        item.setMinHeight((int) (48 * parent.getResources().getDisplayMetrics().density));
        if (dialog != null) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first lets the listener show a follow-up dialog without the menu
                    // staying underneath it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        // Each row takes the full width and its own height.
        parent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The dialog is built from all the arguments and shown at once. The caller gets it back, or
     * null when the activity cannot show it.
     */
    public static TimeSelectorDialog showTimeSelectorDialog(Activity activity, String title, String leftLabel,
                                                            String rightLabel, int itemNumber, OnChooseListener listener) {
        if (!canShow(activity)) {
            return null;
        }
        TimeSelectorDialog dialog = new TimeSelectorDialog(activity, title, leftLabel, rightLabel, itemNumber, listener);
        dialog.show();
        return dialog;
    }

    /**
     * A dialog without title at the bottom of the screen, offset up by the given pixels. The caller
     * sets its content and shows it.
     */
    public static Dialog getBottomDialogByWidthAndHeight(Activity activity, int width, int height, int offset) {
        // The title feature is requested here, so the caller must call setContentView only after
        // this returns.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // With bottom gravity, params.y moves the window up from the bottom edge; the offset
            // of 0 that the contact menu passes keeps it flush.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width and height take pixels or the MATCH_PARENT and WRAP_CONTENT constants, such as
            // WIDTH_DIALOG for full width.
            params.width = width;
            params.height = height;
            params.y = offset;
            // The attributes must be written back for the changes to reach the window.
            window.setAttributes(params);
        }
        return dialog;
    }

    /**
     * Confirm comes from the positive button. Cancel comes from the negative button or from
     * cancelling the dialog.
     */
    public interface OnChooseListener {
        void onChooseConfirm();

        void onChooseCancel();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Receives the trimmed, non-empty text from showInputQRCodeDialog.
     */
    public interface OnInputDialogConfimListener {
        void onConfirm(String input);
    }

    /**
     * Receives the platform of the tapped row in showShareDialog.
     */
    public interface OnShareIconClickListener {
        void onShareIconClick(SHARE_MEDIA platform);
    }
}
