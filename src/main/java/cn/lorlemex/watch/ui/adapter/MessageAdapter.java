/*
 * Binds a device's messages into four row layouts, chosen from each message's template and target:
 * a text and a voice layout, each in a "D" and a non-"D" variant. showData fills the text or voice
 * bubble, then the avatar from DeviceManager.curDevice, then the time label, and attaches a click
 * handler. An audio click starts the icon's frame animation and hands the message's audio sign to
 * the shared Player, passing this adapter as the listener whose playSpeech stops the animation
 * when called with false. mMessage and mDrawable hold the state shared across rows: the message
 * last clicked for playback and the animation last started. A rebound row can therefore resume its
 * animation, and a new click or stopAnimation halts the old one.
 */
package cn.lorlemex.watch.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.model.Message;
import cn.lorlemex.watch.ui.activity.WatchLocationActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.Player;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.List;

/***
 * 系统消息适配器
 *
 */
public class MessageAdapter extends BaseRecyclerAdapter<Message> implements
        Player.OnSpeechPlayListener {

    /**
     * The pattern comes from string resources. Message times are multiplied by 1000 before
     * formatting, so they are held as epoch seconds.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat(
            ResUtil.getString(R.string.date_format));
    /**
     * Threshold for the gap between this row's time and the previous row's. At 0, a label is
     * hidden only when the gap is negative.
     */
    private static final int SPACE_TIME = 0;
    private Activity mActivity;
    /**
     * Message whose audio was last clicked. showData compares it by reference to restart the
     * animation when that row is rebound while the player is still playing.
     */
    private Message mMessage;
    private Player mPlayer;
    /**
     * Animation of the voice icon last started. It is stopped before another starts, and also by
     * stopAnimation and playSpeech.
     */
    private AnimationDrawable mDrawable;

    public MessageAdapter(List dataList, Activity activity, Player player) {
        super(dataList);
        this.mActivity = activity;
        mPlayer = player;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        // Maps the four types from getItemViewType: 0 watch text, 1 shelf text, 2 watch voice, 3
        // shelf voice. Both the initial value and the default fall back to the watch text layout.
        int layoutResId = R.layout.item_message_watch;
        switch (viewType) {
            case 1:
                layoutResId = R.layout.item_message_shelf;
                break;
            case 2:
                layoutResId = R.layout.item_message_watch_voice;
                break;
            case 3:
                layoutResId = R.layout.item_message_shelf_voice;
                break;
            default:
                layoutResId = R.layout.item_message_watch;
                break;
        }

        return layoutResId;
    }


    @Override
    public int getItemViewType(int position) {
        // Defaults to 1 (shelf text) when the template is null, because the exception is swallowed.
        // A null target counts as not "D".
        int type = 1;
        try {
            // Example: template "audio" with target "D" gives 2, and "audio" with any other target
            // gives 3. A non-audio template with "D" gives 0; anything else gives 1.
            type = mItemDataList.get(position).getTemplate().equals("audio") ? "D".equals(mItemDataList.get(position).getTarget()) ? 2 : 3
                    : "D".equals(mItemDataList.get(position).getTarget()) ? 0 : 1;
        } catch (Exception e) {
        }
        return type;
    }


    /**
     * Lets the owner halt the running voice animation. Frame 2 is selected before stopping, so the
     * icon rests on that frame rather than mid-cycle.
     */
    public void stopAnimation() {
        if (mDrawable != null) {
            mDrawable.selectDrawable(2);
            mDrawable.stop();
        }
    }

    @Override
    public void showData(BaseViewHolder viewHolder, final int position) {
        final MessageHolder holder = (MessageHolder) viewHolder;
        Message message = mItemDataList.get(position);
        // A null template is bound like an unknown one, as getItemViewType treats it.
        String template = TextUtils.isEmpty(message.getTemplate()) ? "" : message.getTemplate();
        // A switch on a null String would throw, so the empty default set above keeps that from
        // happening.
        switch (template) {
            case "arrive_safe":
            case "leave_safe":
            case "battery_warn":
                // These three templates show the message text alone, with no address appended.
                holder.mTvContent.setText(message.getMessage());
                break;

            case "audio":
                String target = message.getTarget();
                // Stops any animation left on a recycled row and shows the still f3 frame for its
                // side: "A" uses one set of drawables, any other target the other.
                if (holder.mVoiceIv.getBackground() instanceof AnimationDrawable) {
                    ((AnimationDrawable) holder.mVoiceIv.getBackground()).stop();
                    if ("A".equals(target)) {
                        holder.mVoiceIv.setImageResource(R.drawable.chatto_voice_playing_f3);
                    } else {
                        holder.mVoiceIv.setImageResource(R.drawable.chatfrom_voice_playing_f3);
                    }
                }
                // Only the row holding the clicked message, and only while the player is still
                // playing, switches to the animated drawable and becomes mDrawable. Scrolling that
                // row off and back therefore resumes its animation.
                if (mMessage == message) {
                    if (mPlayer.isPlaying()) {
                        if ("A".equals(target)) {
                            holder.mVoiceIv.setImageResource(R.drawable.chat_speech_play_right);
                        } else {
                            holder.mVoiceIv.setImageResource(R.drawable.chat_speech_play_left);
                        }
                        mDrawable = (AnimationDrawable) holder.mVoiceIv.getBackground();
                        mDrawable.start();
                    }
                }
                // Bubble width in dp; it stays 70 when the message has no duration.
                int widthDp = 70;
                if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAudioSign())
                        && !TextUtils.isEmpty(message.getExtInfo().getTime())) {
                    // Duration text with seconds marks: "0" shows as 1'' and "12" as 12''. With no
                    // audio sign or no time, it shows 0''.
                    if (message.getExtInfo().getTime().trim().equals("0")) {
                        holder.mTvTimeContent.setText(1 + "''");
                    } else {
                        holder.mTvTimeContent.setText(message.getExtInfo().getTime().trim() + "''");
                    }
                } else {
                    holder.mTvTimeContent.setText(0 + "''");
                }

                // Width grows with duration: 1 s or less gives 70 dp, 2 s gives 75, 3 s gives 80,
                // then 10 dp more per second up to 160 at 11 s. Anything else gets 190. A "0"
                // duration is looked up as "1", which matches the 1'' shown above.
                if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getTime())) {
                    if (message.getExtInfo().getTime().trim().equals("0")) {
                        switch (1 + "") {
                            case "0":
                            case "1":
                                widthDp = 70;
                                break;
                            case "2":
                                widthDp = 75;
                                break;
                            case "3":
                                widthDp = 80;
                                break;
                            case "4":
                                widthDp = 90;
                                break;
                            case "5":
                                widthDp = 100;
                                break;
                            case "6":
                                widthDp = 110;
                                break;
                            case "7":
                                widthDp = 120;
                                break;
                            case "8":
                                widthDp = 130;
                                break;
                            case "9":
                                widthDp = 140;
                                break;
                            case "10":
                                widthDp = 150;
                                break;
                            case "11":
                                widthDp = 160;
                                break;
                            default:
                                widthDp = 190;
                                break;
                        }
                    }else{
                        // Example: a time of " 7 " trims to "7" and gives 120 dp, while "12" or
                        // "7.5" fall to the default of 190.
                        switch (message.getExtInfo().getTime().trim()) {
                            case "0":
                            case "1":
                                widthDp = 70;
                                break;
                            case "2":
                                widthDp = 75;
                                break;
                            case "3":
                                widthDp = 80;
                                break;
                            case "4":
                                widthDp = 90;
                                break;
                            case "5":
                                widthDp = 100;
                                break;
                            case "6":
                                widthDp = 110;
                                break;
                            case "7":
                                widthDp = 120;
                                break;
                            case "8":
                                widthDp = 130;
                                break;
                            case "9":
                                widthDp = 140;
                                break;
                            case "10":
                                widthDp = 150;
                                break;
                            case "11":
                                widthDp = 160;
                                break;
                            default:
                                widthDp = 190;
                                break;
                        }
                    }
                }

                // Audio rows always get type 2 or 3, so this runs on a voice layout. DensityUtil
                // converts the dp width to pixels.
                ViewGroup.LayoutParams params = holder.mLlVoice.getLayoutParams();
                params.width = DensityUtil.dip2px(widthDp);
                holder.mLlVoice.setLayoutParams(params);

                break;

            case "called_succ":
            case "call_miss":
            case "sos":
            default:
                // Other templates, including unknown ones, show the message with the address
                // appended in color. Example: message "At " (length 3) and address "Park" give "At
                // Park", with the span covering indexes 3 to 7.
                if (!TextUtils.isEmpty(message.getMessage())) {
                    int length = message.getMessage().length();
                    String last = message.getMessage();
                    if (message.getExtInfo() != null && !TextUtils.isEmpty(message.getExtInfo().getAddr())) {
                        last += message.getExtInfo().getAddr();
                        SpannableStringBuilder builder = new SpannableStringBuilder(last);
                        ForegroundColorSpan addrSpan = new ForegroundColorSpan(ResUtil.getColor(R.color.color_F55066));
                        builder.setSpan(addrSpan, length, last.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.mTvContent.setText(builder);
                    } else {
                        holder.mTvContent.setText(last);
                    }
                } else {
                    // Cleared so a recycled row does not keep older text.
                    holder.mTvContent.setText("");
                }
                break;
        }

        // Types 0 and 2 (target "D") show deviceHeadImage or a themed default portrait. Types 1
        // and 3 show headImage or a transparent image. With no current device, a white resource is
        // used.
        if (DeviceManager.curDevice != null) {
            if (getItemViewType(position) == 0 || getItemViewType(position) == 2) {
                if (DeviceManager.curDevice.deviceHeadImage == null || DeviceManager.curDevice.deviceHeadImage.equals("")) {
                    holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)));
                } else {
                    holder.mSdWatchAvatar.setImageURI(Uri.parse(PosterUtil.genImageUrl(DeviceManager.curDevice.deviceHeadImage)));
                }
            } else {
                if (DeviceManager.curDevice.headImage == null || DeviceManager.curDevice.headImage.equals("")) {
                    holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(R.drawable.transparent));
                } else {
                    holder.mSdWatchAvatar.setImageURI(Uri.parse(PosterUtil.genImageUrl(DeviceManager.curDevice.headImage)));
                }

            }
        } else {
            holder.mSdWatchAvatar.setImageURI(ResUtil.getMipmapUri(R.color.white));
        }


        // The first row has no previous row to compare with, so its label shows whenever the time
        // parses. A non-numeric time hides it.
        if (position == 0) {
            if (!TextUtils.isEmpty(message.getTime())) {
                try {
                    holder.mTvTime.setVisibility(View.VISIBLE);
                    long dateInt = Long.valueOf(message.getTime());
                    holder.mTvTime.setText(mDateFormat.format(dateInt * 1000));
                } catch (Exception e) {
                    holder.mTvTime.setVisibility(View.GONE);
                }
            } else {
                holder.mTvTime.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(message.getTime())) {
                try {
                    holder.mTvTime.setVisibility(View.VISIBLE);
                    long dateInt = Long.valueOf(message.getTime());
                    holder.mTvTime.setText(mDateFormat.format(dateInt * 1000));

                    // Compared with the previous row's time. When this row is earlier, its label
                    // is hidden; the message keeps its own time.
                    Message previousMessage = mItemDataList.get(position - 1);
                    if (!TextUtils.isEmpty(previousMessage.getTime())) {
                        long space = dateInt - Long.valueOf(previousMessage.getTime());
                        if (space < SPACE_TIME) {
                            holder.mTvTime.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the previous row's time fails to parse. The label is shown
                    // again and this row's time is re-parsed, so only this row's own bad time can
                    // hide it.
                    holder.mTvTime.setVisibility(View.VISIBLE);
                    try {
                        long dateInt = Long.valueOf(message.getTime());
                        holder.mTvTime.setText(mDateFormat.format(dateInt * 1000));
                    } catch (Exception e1) {
                        holder.mTvTime.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.mTvTime.setVisibility(View.GONE);
            }
        }
        // The listener is replaced on every bind and reads the holder's adapter position at click
        // time, not the position passed to showData.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message bean = mItemDataList.get(holder.getAdapterPosition());
                String template = TextUtils.isEmpty(bean.getTemplate()) ? "" : bean.getTemplate();
                switch (template) {
                    case "audio":
                        // Stops the previously animating row first, so only one voice icon
                        // animates at a time.
                        if (mDrawable != null) {
                            mDrawable.selectDrawable(2);
                            mDrawable.stop();
                        }
                        String target = bean.getTarget();
                        if ("A".equals(target)) {
                            // Sets the first frame. The cast below requires the voice icon's
                            // background to be an AnimationDrawable.
                            holder.mVoiceIv.setImageResource(R.drawable.chatto_voice_playing_f1);
                        } else {
                            holder.mVoiceIv.setImageResource(R.drawable.chatfrom_voice_playing_f1);
                        }
                        mDrawable = (AnimationDrawable) holder.mVoiceIv.getBackground();
                        mDrawable.start();
                        // Recorded so showData can restore this row's animation when it is
                        // rebound.
                        mMessage = bean;
                        // Without ext info there is no audio sign; the player then fails to play and
                        // stops the animation through playSpeech.
                        String filename = bean.getExtInfo() != null ? bean.getExtInfo().getAudioSign() : null;
                        if (mPlayer != null) {
                            // The adapter is passed as the listener, so playSpeech later receives
                            // this row's icon and target.
                            mPlayer.playUrl(mActivity, MessageAdapter.this, filename, holder.mVoiceIv, target);
                        }
                        break;
                    case "arrive_safe":
                    case "leave_safe":
                    case "battery_warn":
                        // These three templates have no click action.
                        break;
                    case "called_succ":
                    case "call_miss":
                    case "sos":
                    default:
                        // Call, SOS and any other template open the location screen for the
                        // clicked message.
                        WatchLocationActivity.start(mActivity, bean);
                        break;
                }
            }
        });
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new MessageHolder(view);
    }

    @Override
    public void playSpeech(boolean isPlay, ImageView ivVoice, String target) {

        if (!isPlay) {
            if ("A".equals(target)) {
                ivVoice.setImageResource(R.drawable.chatto_voice_playing_f3);
            } else {
                ivVoice.setImageResource(R.drawable.chatfrom_voice_playing_f3);
            }
            AnimationDrawable drawable = (AnimationDrawable) ivVoice.getBackground();
            drawable.stop();
            if (mDrawable != null)
                mDrawable.stop();
        }
    }

    /**
     * Looks up the views for any of the four layouts. findViewById returns null for an id a layout
     * lacks, and the voice views are used only on audio rows.
     */
    public class MessageHolder extends BaseViewHolder {
        public TextView mTvTime;
        public SimpleDraweeView mSdWatchAvatar;
        public TextView mTvContent;
        public ImageView mVoiceIv;
        public TextView mTvTimeContent;
        public LinearLayout mLlVoice;

        public MessageHolder(View itemView) {
            super(itemView);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);
            mSdWatchAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sd_watch_avatar);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);
            mVoiceIv = (ImageView) itemView.findViewById(R.id.item_image_speech);
            mTvTimeContent = (TextView) itemView.findViewById(R.id.item_time_text_content);
            mLlVoice = (LinearLayout) itemView.findViewById(R.id.linear_voice);
        }
    }
}
