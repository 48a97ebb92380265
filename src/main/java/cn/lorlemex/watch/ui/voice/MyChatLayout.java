/*
 * A press-and-hold voice recording bar. A touch down inside the button area starts SoundMeter
 * recording into a file named after the start time, opens a popup and runs a six-second countdown.
 * On release, the file path and whole-second length go to the listener. If the finger slid up into
 * the cancel zone, or the hold lasted under one second, the file is deleted instead. If the
 * countdown ends first, it sends the recording itself, and the later release is ignored. The
 * fields flag, isTimeOut, isShort and isTouchSpeech carry the gesture state between events, and
 * mHandler polls the amplitude once a second to update the volume image.
 */
package cn.lorlemex.watch.ui.voice;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.ui.activity.MessageActivity;

import java.io.File;

public class MyChatLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Gesture state: 1 means idle, so a touch down may start a recording; 2 means recording, so a
     * touch up is handled. Release, cancel and timeout each set it back to 1.
     */
    private int flag = 1;                                                   //录音标识
    /**
     * Static, so its value is shared by every instance. It holds whole seconds, because each
     * assignment casts the millisecond difference to int before storing it.
     */
    private static float recodeTime = 0.0f;                                 //录音的时间
    /**
     * Milliseconds between amplitude polls, and the delay before the first poll after start.
     */
    private static final int POLL_INTERVAL = 1000;
    private Context context;
    private LinearLayout chat_layout_voice;                                 //按下说话布局
    private TextView chat_text_voice;                                       //按下说话
    private View layout_chat_popup;
    private TextView speech_popup_text_popup;
    private ImageView speech_popup_image_volume;                            //音量大小
    private ImageView speech_popup_image_recording;
    private ImageView speech_popup_image_cancel_send;
    private TextView mTimerRecord;
    private LinearLayout voice_rcd_hint_loading;
    private LinearLayout voice_rcd_hint_rcding;
    private CountDownTimer countDownTimer;
    private LinearLayout voice_rcd_hint_tooshort;

    /**
     * The no-argument Handler binds to the looper of the thread creating the view, so the delayed
     * hint changes and the polls run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set when a release turns out under one second. It stops the 300 ms task from switching to
     * the recording hint, and it is cleared 500 ms later.
     */
    private boolean isShort = false;
    /**
     * Wall-clock milliseconds at press and at release or timeout; their difference gives the
     * recording length.
     */
    private long startVoiceT, endVoiceT, tempVoiceT;
    private OnMyChatLayoutListener chatLayoutListener;
    private SoundMeter mSensor;
    /**
     * File name of the current recording: the start millis plus ".amr", e.g. 123456.amr. The full
     * path is CommonUtil.getSDUrl(context) followed by this name.
     */
    private String voiceName;

    /**
     * Returned by onTouchEvent. It stays true from a successful press until release or timeout, so
     * the view keeps receiving the rest of the gesture.
     */
    private boolean isTouchSpeech = false;
    /**
     * Set when the countdown finishes and has already sent the recording, so the following touch
     * up returns early instead of sending twice.
     */
    private boolean isTimeOut = false;

    /**
     * A null listener is allowed, because every callback site checks for null first.
     */
    public void setChatListener(OnMyChatLayoutListener chatListener) {
        this.chatLayoutListener = chatListener;
    }

    public interface OnMyChatLayoutListener {

        /**
         * In this class it is always called with SPEECH, the recording path, text like "3's", the
         * rounded seconds and true.
         */
        void getSendContent(ReplyKinds replyKinds, String sendContent, String showContent, int seconds, boolean isSuccessful);

        /**
         * 按住说话
         */
        void onBtnClick();
    }

    public MyChatLayout(Context context) {
        super(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so the findViewById calls on this view also
     * find the popup children. The SoundMeter is created once here and reused for every recording.
     */
    public MyChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.voice_bottom_layout, this, true);
        chat_layout_voice = (LinearLayout) view.findViewById(R.id.linear_bottom);
        chat_text_voice = (TextView) view.findViewById(R.id.btn_speak);

        //触发音量改变
        speech_popup_image_volume = (ImageView) findViewById(R.id.speech_popup_image_volume);
        layout_chat_popup = findViewById(R.id.layout_chat_popup);
        //取消发送
        speech_popup_image_cancel_send = (ImageView) findViewById(R.id.speech_popup_image_cancel_send);
        speech_popup_image_recording = (ImageView) findViewById(R.id.speech_popup_image_recording);
        speech_popup_text_popup = (TextView) findViewById(R.id.speech_popup_text_popup);
        //录音的时间
        mTimerRecord = (TextView) findViewById(R.id.tvTimeShow);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        mSensor = new SoundMeter(context);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获得chat_layout_voice在屏幕中绝对位置
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }
        // The top-left corner of chat_layout_voice is the reference point for both the start check
        // and the cancel zone below.
        int[] location = new int[2];
        chat_layout_voice.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标，含虚拟按键的偏移量
        int btn_rc_Y = location[1];
        int btn_rc_X = location[0];

        // Only a touch down while idle starts a recording; a second touch down while flag is 2 is
        // ignored.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1)) {
            Log.e("e","===="+event.getRawY()+"=="+btn_rc_Y+"="+event.getRawX()+"=="+btn_rc_X);
            // A touch counts as on the button when it is below and to the right of that corner,
            // e.g. a top of 1700 and a rawY of 1750 pass.
            if (event.getRawY() > btn_rc_Y && event.getRawX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
                // Without audio permission, a settings snackbar is shown and the event is
                // consumed. flag stays 1, so the next press tries again.
                if (!MessageActivity.hasAudioPermissionGranted()) {
                    PermissionHelper.showSettingRemindSnackBar(this, R.string.rationaleMsg_audio);
                    return true;
                }
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(context, "No SDCard", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (chatLayoutListener != null) {
                    chatLayoutListener.onBtnClick();
                }
                // Clears the previous timeout, so that an earlier auto-send does not make this
                // release return early.
                isTimeOut = false;
                isTouchSpeech = true;
                chat_text_voice.setBackgroundResource(R.mipmap.but_talk_sel);
                chat_text_voice.setText("松开结束");
                layout_chat_popup.setVisibility(View.VISIBLE);
                voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                // After 300 ms the loading hint is swapped for the recording hint, unless the
                // press has already ended as too short.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isShort) {
                            voice_rcd_hint_loading.setVisibility(View.GONE);
                            voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);
                speech_popup_image_recording.setVisibility(View.VISIBLE);
                speech_popup_image_volume.setVisibility(View.VISIBLE);
                speech_popup_image_cancel_send.setVisibility(View.GONE);
                speech_popup_text_popup.setText("手指上滑，取消发送");
                speech_popup_text_popup.setBackgroundColor(0);
                // One timestamp serves both as the start of the duration and as the unique file
                // name.
                startVoiceT = System.currentTimeMillis();
                voiceName = startVoiceT + ".amr";
                start(voiceName);
                // Arms the touch-up branch; it is set only after recording has started.
                flag = 2;
                // Caps a recording at 6000 ms, with a tick every 100 ms to refresh the seconds
                // shown.
                countDownTimer = new CountDownTimer(6000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds the remaining time up to whole seconds: 5401 ms gives
                        // (5401+999)/1000 = 6, so "6s"; 999 ms gives "1s".
                        mTimerRecord.setText((millisUntilFinished + 999) / 1000 + "s");
                    }

                    @Override
                    public void onFinish() {
                        // Marks the recording as already sent, so the touch up that follows does
                        // nothing.
                        isTimeOut = true;
                        mTimerRecord.setText("0s");
                        endVoiceT = System.currentTimeMillis();
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        stop();
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        flag = 1;
                        // Truncates to whole seconds, e.g. 6020 ms becomes 6. This path sends
                        // without checking whether the finger is in the cancel zone.
                        recodeTime = (int) ((endVoiceT - startVoiceT) / 1000);
                        String path = CommonUtil.getSDUrl(context) + voiceName;
                        if (chatLayoutListener != null) {
                            chatLayoutListener.getSendContent(
                                    ReplyKinds.SPEECH,//ReplyKinds replyKinds
                                    path,//String sendContent
                                    Math.round(recodeTime) + "'s",//String showContent
                                    Math.round(recodeTime),//int seconds
                                    true);//boolean isSuccessful
                        }
                        layout_chat_popup.setVisibility(View.GONE);
                        isTouchSpeech = false;
                        chat_text_voice.setBackgroundResource(R.mipmap.but_talk_nor);
                        chat_text_voice.setText("按住说话");
                    }
                }.start();
            }
        } else if ((event.getAction() == MotionEvent.ACTION_UP) && (flag == 2)) {
            // The timer already sent this recording and reset the state, so the release is not
            // consumed.
            if (isTimeOut) {
                return false;
            }
            isTouchSpeech = false;
            chat_text_voice.setBackgroundResource(R.mipmap.but_talk_nor);
            chat_text_voice.setText("按住说话");
            // Cancel is read from the cancel icon's visibility, which the slide check at the end
            // of this method set on earlier events.
            if (speech_popup_image_cancel_send.getVisibility() == View.VISIBLE) {
                layout_chat_popup.setVisibility(View.GONE);
                stop();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                flag = 1;
                // A cancelled recording's file is removed and nothing is sent.
                File amrFile = new File(CommonUtil.getSDUrl(context) + voiceName);
                if (amrFile.exists()) {
                    amrFile.delete();
                }
            } else {
                voice_rcd_hint_rcding.setVisibility(View.GONE);
                stop();
                if (countDownTimer != null)
                    countDownTimer.cancel();
                endVoiceT = System.currentTimeMillis();
                flag = 1;
                // Truncates before comparing: a 900 ms hold gives 0 and counts as too short, while
                // 1500 ms gives 1 and is sent as "1's".
                recodeTime = (int) ((endVoiceT - startVoiceT) / 1000);
                if (recodeTime < 1.0f) {
                    isShort = true;
                    // A too-short recording is not sent, so it is removed from storage.
                    File amrFile = new File(CommonUtil.getSDUrl(context) + voiceName);
                    if (amrFile.exists()) {
                        amrFile.delete();
                    }
                    voice_rcd_hint_loading.setVisibility(View.GONE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                    // The too-short hint stays for 500 ms, then the popup hides and isShort is
                    // cleared for the next press.
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            voice_rcd_hint_tooshort.setVisibility(View.GONE);
                            layout_chat_popup.setVisibility(View.GONE);
                            isShort = false;
                        }
                    }, 500);
                    // Returns before the slide-zone update, so the popup is left for the delayed
                    // task to hide.
                    return false;

                } else {
                    // Math.round on the whole-second float yields an int, giving both the display
                    // text and the seconds value.
                    String path = CommonUtil.getSDUrl(context) + voiceName;
                    if (chatLayoutListener != null) {
                        chatLayoutListener.getSendContent(
                                ReplyKinds.SPEECH,//ReplyKinds replyKinds
                                path,//String sendContent
                                Math.round(recodeTime) + "'s",//String showContent
                                Math.round(recodeTime),//int seconds
                                true);//boolean isSuccessful
                    }
                }
                layout_chat_popup.setVisibility(View.GONE);
            }
        }
        // 手势离开View这位置 弹框就消失了。取消发送语音
        if (event.getRawY() + 40 < btn_rc_Y) {
            // Reached when the finger is more than 40 px above the button top, e.g. a top of 1700
            // and a rawY of 1650 give 1690 < 1700. This check runs for every event that gets this
            // far, moves included, so the popup follows the finger.
            speech_popup_image_cancel_send.setVisibility(View.VISIBLE);
            speech_popup_image_recording.setVisibility(View.GONE);
            speech_popup_image_volume.setVisibility(View.GONE);
            speech_popup_text_popup.setText("松开手指，取消发送");
            speech_popup_text_popup.setBackgroundColor(Color.parseColor("#991111"));
        } else {
            // Sliding back into range restores the recording look, which undoes a pending cancel
            // before release.
            speech_popup_image_recording.setVisibility(View.VISIBLE);
            speech_popup_image_volume.setVisibility(View.VISIBLE);
            speech_popup_image_cancel_send.setVisibility(View.GONE);
            speech_popup_text_popup.setText("手指上滑，取消发送");
            speech_popup_text_popup.setBackgroundColor(0);
        }

        // True only while a recording gesture is active, which keeps the move and up events coming
        // to this view.
        return isTouchSpeech;
    }

    /**
     * Calls stop when run; stop removes any pending post of this task.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };

    /**
     * Reads the current amplitude, updates the volume image, then re-posts itself every
     * POLL_INTERVAL until stop removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };

    /**
     * The sensor starts first, and the first poll comes one interval later, so the volume image
     * changes after about one second.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes the pending tasks so polling ends, stops the sensor and resets the volume image to
     * its lowest level. It is called on release, cancel and timeout.
     */
    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
        }
        if (mSensor != null) {
            mSensor.stop();
        }

        speech_popup_image_volume.setImageResource(R.mipmap.amp1);
    }

    /**
     * Halts the sensor, the polling and the countdown, but leaves flag, the popup and the recorded
     * file as they are.
     */
    public void stopRecord() {
        stop();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }


    /**
     * Truncates the amplitude to an int and maps pairs of values to images: 0–1 gives amp1, up to
     * 10–11 for amp6. Any other value gives amp7, e.g. 4.7 becomes 4 and shows amp3.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
            case 0:
            case 1:
                speech_popup_image_volume.setImageResource(R.mipmap.amp1);
                break;
            case 2:
            case 3:
                speech_popup_image_volume.setImageResource(R.mipmap.amp2);
                break;

            case 4:
            case 5:
                speech_popup_image_volume.setImageResource(R.mipmap.amp3);
                break;
            case 6:
            case 7:
                speech_popup_image_volume.setImageResource(R.mipmap.amp4);
                break;
            case 8:
            case 9:
                speech_popup_image_volume.setImageResource(R.mipmap.amp5);
                break;
            case 10:
            case 11:
                speech_popup_image_volume.setImageResource(R.mipmap.amp6);
                break;
            default:
                speech_popup_image_volume.setImageResource(R.mipmap.amp7);
                break;
        }
    }
}
