/*
 * Robolectric tests for the watch message list, voice chat, clearing messages, SOS alerts and push
 * handling, run against the shared in-test `service`. The `Microphone` shadow replaces
 * `MediaRecorder` so that each stop writes the fixed `AMR` bytes to the recorder's output file,
 * which lets tests compare uploaded audio byte for byte. Helpers make views testable without
 * drawing: `rows` forces a fixed measure and layout so list children exist, `texts` and `top` read
 * rows, `pull` drives pull-to-refresh and calls its listener by reflection, and `touch` presses
 * relative to the talk button. Push handling is driven by `push`, which builds `UMessage` extras,
 * and `Events`, which collects what the event bus posts.
 */
package cn.lorlemex.watch.message;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.event.CostFlowEvent;
import cn.lorlemex.watch.event.LocationUpdateEvent;
import cn.lorlemex.watch.event.NewContactEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.ui.activity.CostFlowQueryActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.MessageActivity;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.ui.activity.WatchLocationActivity;
import cn.lorlemex.watch.ui.voice.CommonUtil;
import cn.lorlemex.watch.ui.voice.MyChatLayout;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 15–19: watch messages, voice chat, clearing messages, SOS and push notifications. */
@Config(shadows = MessageJobsTest.Microphone.class)
public class MessageJobsTest extends AppTestBase {

    @Test
    public void readMessages() throws Exception {
        MainActivity main = logInWithWatch("13800000801", "861000000000801");
        // Two messages are sent; the badge counts both and the banner shows the text of the last
        // one, the missed call.
        service.messages.send("861000000000801", "battery_warn", "手表电量低于20%");
        service.messages.send("861000000000801", "call_miss", "宝贝有一个未接来电，位置：", "北京市海淀区中关村", 39.98, 116.31);
        settle();
        TextView badge = (TextView) main.findViewById(R.id.tv_new_message_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        PopupWindow banner = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("宝贝有一个未接来电，位置：", ((TextView) banner.getContentView()).getText().toString());

        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        RecyclerView list = rows(messages);
        // A row with a place shows its text followed by the address.
        assertEquals(Arrays.asList("手表电量低于20%", "宝贝有一个未接来电，位置：北京市海淀区中关村"), texts(list));

        // Clicking the row with a place opens the location screen for that address.
        list.getChildAt(1).performClick();
        Activity place = next(messages);
        assertEquals(WatchLocationActivity.class, place.getClass());
        assertEquals("北京市海淀区中关村", ((TextView) place.findViewById(R.id.tv_addr)).getText().toString());
    }

    /** Older pages come on pulling the list down, oldest first, each row opening its own message; the phone keeps the newest 50. */
    @Test
    public void pagesAndCache() throws Exception {
        service.accounts.addAccount("13800000807", StringUtil.string2MD5("pass123"));
        service.devices.bind("861000000000807", "13800000807");
        // 53 battery messages, one voice and one call give 55 in all, which the badge shows; in
        // the service's list the voice is index 53 and the call index 54.
        for (int i = 1; i <= 53; i++) {
            service.messages.send("861000000000807", "battery_warn", "电量提醒" + i);
        }
        service.messages.sendAudio("861000000000807", Microphone.AMR, 3);
        service.messages.send("861000000000807", "called_succ", "宝贝接听了电话，位置：", "北京市海淀区中关村", 39.98, 116.31);
        MainActivity main = (MainActivity) logIn("13800000807", "pass123");
        // The current device is set asynchronously after login, so the test waits for it before
        // reading the badge.
        await(() -> null != DeviceManager.curDevice && "861000000000807".equals(DeviceManager.curDevice.deviceId));
        settle();
        assertEquals("55", ((TextView) main.findViewById(R.id.tv_new_message_count)).getText().toString());

        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        // The first page holds the newest 20 oldest first: battery 36–53, the voice and the call,
        // so the top row is battery 36.
        assertEquals(Arrays.asList(20, "电量提醒36"), top(messages));
        pull(messages);
        // The rows shown before the pull open their own message: the place row its place, the voice row its voice.
        RecyclerView.LayoutManager rows = rows(messages).getLayoutManager();
        // The pull added 20 older rows above, so the call row moved from position 19 to 39 and the
        // voice from 18 to 38.
        rows.findViewByPosition(39).performClick();
        assertEquals("北京市海淀区中关村", ((TextView) next(messages).findViewById(R.id.tv_addr)).getText().toString());
        String sign = service.messages.of("13800000807", "861000000000807").get(53).getAsJsonObject("extInfo").get("audioSign").getAsString();
        // The media info gives ShadowMediaPlayer a 3000 ms clip for the address the app builds
        // from the host, "/audio/" and the voice's sign, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + service.host() + "/audio/" + sign),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        rows.findViewByPosition(38).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((AnimationDrawable) rows.findViewByPosition(38).findViewById(R.id.item_image_speech).getBackground()).isRunning());
        // After one pull 40 rows are held; 55 − 40 leaves battery 1–15 unloaded, so the top is
        // battery 16.
        assertEquals(Arrays.asList(40, "电量提醒16"), top(messages));
        pull(messages);
        // The next pull loads the last 15, reaching all 55; one more adds nothing and the top
        // stays battery 1.
        assertEquals(Arrays.asList(55, "电量提醒1"), top(messages));
        pull(messages);
        assertEquals(Arrays.asList(55, "电量提醒1"), top(messages));

        // Opened again, the screen shows what the phone keeps before the service answers.
        ActivityController<MessageActivity> again = Robolectric.buildActivity(MessageActivity.class).create();
        assertEquals(Arrays.asList(50, "电量提醒6"), top(again.get()));
        again.start().resume().visible();
        settle();
        // Once resumed and answered, the list is replaced by the service's first page of 20.
        assertEquals(Arrays.asList(20, "电量提醒36"), top(again.get()));
    }

    /** Messages lacking a template, a target or ext info are shown; one dated before the row above hides its time, also when bound again. */
    @Test
    public void messagesWithoutSomeFieldsAreShown() throws Exception {
        MainActivity main = logInWithWatch("13800000808", "861000000000808");
        service.messages.send("861000000000808", "battery_warn", "电量提醒");
        service.messages.send("861000000000808", "arrive_safe", "宝贝到达了学校");
        service.messages.sendAudio("861000000000808", Microphone.AMR, 3);
        service.messages.sendAudio("861000000000808", Microphone.AMR, 2);
        List<JsonObject> held = service.messages.of("13800000808", "861000000000808");
        // The first message loses its template, the second is dated an hour before the first, the
        // first voice loses its target and the second voice loses its ext info.
        held.get(0).remove("template");
        held.get(1).addProperty("time", String.valueOf(held.get(0).get("time").getAsLong() - 3600));
        held.get(2).remove("target");
        held.get(3).remove("extInfo");
        settle();
        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        RecyclerView list = rows(messages);
        // The voice without ext info shows a length of 0 seconds, since its length is read from
        // ext info.
        assertEquals(Arrays.asList("电量提醒", "宝贝到达了学校", "3''", "0''"), texts(list));
        // Rows are rebound so the time check below also covers a row bound a second time.
        list.getAdapter().notifyDataSetChanged();
        list = rows(messages);
        // The second row is dated before the row above it, so its time is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_time).getVisibility());

        // The voice without ext info has nothing to play: its wave stops again.
        View voice = list.getChildAt(3);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((AnimationDrawable) voice.findViewById(R.id.item_image_speech).getBackground()).isRunning());
    }

    /** The rows the list holds and the text of its first one. */
    private static List<Object> top(MessageActivity messages) {
        ((SuperRecyclerView) messages.findViewById(R.id.recycler_view_message)).getRecyclerView().scrollToPosition(0);
        // `scrollToPosition` only records the target; the layout done in `rows` makes position 0 a
        // child that can be read.
        RecyclerView list = rows(messages);
        View first = list.getLayoutManager().findViewByPosition(0);
        return Arrays.asList(list.getAdapter().getItemCount(), ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * The user pulls the list down from its top and lets go: the pull layout starts refreshing and
     * calls its listener once its spinner has moved into place, an animation that runs only when
     * views are drawn, which they aren't here, so the test makes that call.
     */
    private static void pull(MessageActivity messages) throws Exception {
        SwipeRefreshLayout swipe = ((SuperRecyclerView) messages.findViewById(R.id.recycler_view_message)).getSwipeToRefresh();
        // The count before the pull lets the wait below notice when new rows arrive.
        int rows = rows(messages).getAdapter().getItemCount();
        // A press at y=100 is dragged down in steps of 150 px to 1500 and released, far enough to
        // trigger the refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int y = 150; y <= 1500; y += 150) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 1500, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is read from the layout's private field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The wait also ends when refreshing stops with no new rows, as on a pull past the oldest
        // page.
        await(() -> rows != rows(messages).getAdapter().getItemCount() || !swipe.isRefreshing());
        settle();
    }

    @Test
    public void sendAndPlayVoice() throws Exception {
        // Recording needs the audio and storage permissions granted before the talk button is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        MainActivity main = logInWithWatch("13800000802", "861000000000802");
        service.messages.sendAudio("861000000000802", Microphone.AMR, 3);
        settle();
        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        MyChatLayout chat = (MyChatLayout) messages.findViewById(R.id.myChatLayout);
        assertEquals(View.VISIBLE, chat.getVisibility());

        touch(chat, MotionEvent.ACTION_DOWN, 0);
        // The real sleep makes the press last over one second, so the recording is sent and shown
        // as 1 second long.
        Thread.sleep(1100);
        touch(chat, MotionEvent.ACTION_UP, 0);
        await(() -> rows(messages).getChildCount() == 2);
        assertEquals(ResUtil.getString(R.string.tip_send_voice_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3''", "1''"), texts(rows(messages)));
        List<JsonObject> held = service.messages.of("13800000802", "861000000000802");
        JsonObject sent = held.get(1);
        // The sent message's target is "A" and its ext info time is "1".
        assertEquals("A", sent.get("target").getAsString());
        assertEquals("1", sent.getAsJsonObject("extInfo").get("time").getAsString());
        String sign = sent.getAsJsonObject("extInfo").get("audioSign").getAsString();
        // The uploaded audio fetched back from the service must equal the bytes `Microphone` wrote
        // on stop.
        assertArrayEquals(Microphone.AMR, fetch("/audio/" + sign));

        // The watch's voice plays from the address the app builds, the wave moving until its end.
        String url = "http://" + service.host() + "/audio/" + held.get(0).getAsJsonObject("extInfo").get("audioSign").getAsString();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View row = rows(messages).getChildAt(0);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable wave = (AnimationDrawable) row.findViewById(R.id.item_image_speech).getBackground();
        assertTrue(wave.isRunning());
        // Four seconds of looper time pass the 3000 ms clip, so completion stops the wave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wave.isRunning());
    }

    /** A recording under 1 s is too short, one slid up is cancelled, one held on stops at 6 s. */
    @Test
    public void recordingLimits() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        MainActivity main = logInWithWatch("13800000803", "861000000000803");
        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        MyChatLayout chat = (MyChatLayout) messages.findViewById(R.id.myChatLayout);
        String dir = CommonUtil.getSDUrl(messages);

        touch(chat, MotionEvent.ACTION_DOWN, 0);
        // Pressing and releasing at once shows the too-short hint instead of sending.
        touch(chat, MotionEvent.ACTION_UP, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());

        settle();
        // The number of files in the recording folder is taken so the cancelled recording can be
        // shown to leave no file behind.
        int kept = new File(dir).list().length;
        touch(chat, MotionEvent.ACTION_DOWN, 0);
        Thread.sleep(1100);
        // Moving the finger 200 px above the button switches the hint to the cancel text;
        // releasing there sends nothing and keeps no file.
        touch(chat, MotionEvent.ACTION_MOVE, -200);
        assertEquals("松开手指，取消发送", ((TextView) chat.findViewById(R.id.speech_popup_text_popup)).getText().toString());
        touch(chat, MotionEvent.ACTION_UP, -200);
        settle();
        assertEquals(kept, new File(dir).list().length);
        assertEquals(0, service.messages.of("13800000803", "861000000000803").size());

        touch(chat, MotionEvent.ACTION_DOWN, 0);
        // Holding past six seconds, in real time and in looper time, hits the limit, so the sent
        // voice's length is stored as "6".
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        touch(chat, MotionEvent.ACTION_UP, 0);
        await(() -> 1 == service.messages.of("13800000803", "861000000000803").size());
        assertEquals("6", service.messages.of("13800000803", "861000000000803").get(0)
                .getAsJsonObject("extInfo").get("time").getAsString());
    }

    @Test
    public void clearMessages() {
        MainActivity main = logInWithWatch("13800000804", "861000000000804");
        service.messages.send("861000000000804", "arrive_safe", "宝贝到达了学校");
        settle();
        click(main, R.id.iv_msg);
        assertEquals(1, rows((MessageActivity) next(main)).getChildCount());

        // Clearing is reached from the main screen's settings screen, not from the message list.
        click(main, R.id.tv_setting);
        Activity settings = next(main);
        click(settings, R.id.tv_clear_message);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResUtil.getString(R.string.clear_message_hint), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.showedToast(ResUtil.getString(R.string.clear_success)));
        assertTrue(ShadowToast.showedToast(ResUtil.getString(R.string.clear_success)));
        // Confirming clears the messages held by the service as well as on the phone.
        assertEquals(0, service.messages.of("13800000804", "861000000000804").size());

        // Opened again, as after a restart: nothing kept on the phone, nothing from the service.
        ActivityController<MessageActivity> again = Robolectric.buildActivity(MessageActivity.class).create();
        assertEquals(0, rows(again.get()).getChildCount());
        again.start().resume().visible();
        settle();
        assertEquals(0, rows(again.get()).getChildCount());
        assertEquals(View.VISIBLE, ((SuperRecyclerView) again.get().findViewById(R.id.recycler_view_message)).getEmptyView().getVisibility());
    }

    @Test
    public void sosAlert() {
        MainActivity main = logInWithWatch("13800000805", "861000000000805");
        service.messages.send("861000000000805", "sos", "宝贝发出了紧急求救，位置：", "北京市朝阳区望京", 39.99, 116.47);
        settle();
        // An SOS message raises an alert worded with the watch's nickname.
        AlertDialog sos = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sos.isShowing());
        assertEquals(main.getString(R.string.widget_sos_hint, "宝贝"), shadowOf(sos).getMessage().toString());

        // Clicking an SOS push without a message type dismisses the alert and opens the message
        // list for the watch in "deviceId".
        PushAgent.click(push("861000000000805", null, "true"));
        assertFalse(sos.isShowing());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("861000000000805", opened.getStringExtra("deviceId"));
        assertEquals(MessageActivity.class, shadowOf(opened).getIntentClass());
        MessageActivity messages = open(MessageActivity.class, opened);
        RecyclerView list = rows(messages);
        assertEquals(Arrays.asList("宝贝发出了紧急求救，位置：北京市朝阳区望京"), texts(list));
        list.getChildAt(0).performClick();
        Activity place = next(messages);
        // The SOS row opens the place screen with the alarm location title.
        assertEquals(ResUtil.getString(R.string.sos_title_alarm_location),
                ((TextView) place.findViewById(R.id.title_bar_title)).getText().toString());
    }

    @Test
    public void pushNotifications() {
        MainActivity main = logInWithWatch("13800000806", "861000000000806");
        String userId = String.valueOf(service.accounts.userId("13800000806"));
        // Login registers the user id as a push alias of the app's alias type.
        assertTrue(UMPushHelper.getPushAgent().getAliases(UMPushHelper.AliasType).contains(userId));
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        // Delivering each type posts its event; a cost/flow push also marks that watch's cost/flow
        // records as unread.
        for (String type : new String[]{"Contact.new", "Device.CostFlow", "Device.LocationUpdate"}) {
            PushAgent.deliver(push("861000000000806", type, null));
        }
        EventBus.getDefault().unregister(subscriber);
        List<Object> events = subscriber.posted;
        assertTrue(events.stream().anyMatch(e -> e instanceof NewContactEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof CostFlowEvent));
        assertTrue(UserProfileSPUtils.costFlowHasNew("861000000000806"));
        assertTrue(events.stream().anyMatch(e -> e instanceof LocationUpdateEvent));

        List<Class<?>> opened = new ArrayList<Class<?>>();
        // Clicking opens a screen per type: contacts, cost/flow query, main screen, and the
        // message list for an empty type.
        for (String type : new String[]{"Contact.new", "Device.CostFlow", "Device.LocationUpdate", ""}) {
            PushAgent.click(push("861000000000806", type, null));
            opened.add(shadowOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).getIntentClass());
        }
        assertEquals(Arrays.asList(WatchContactActivity.class, CostFlowQueryActivity.class, MainActivity.class,
                MessageActivity.class), opened);

        // Without the alias no push reaches the phone; a custom message refreshes the open list.
        service.messages.send("861000000000806", "leave_safe", "宝贝离开了家");
        settle();
        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        // Once the alias is removed the next message is not pushed, so the open list keeps one
        // row.
        UMPushHelper.removeAlias(userId);
        await(() -> !UMPushHelper.getPushAgent().getAliases(UMPushHelper.AliasType).contains(userId));
        service.messages.send("861000000000806", "arrive_safe", "宝贝到达了学校");
        settle();
        assertEquals(1, rows(messages).getChildCount());
        UMessage custom = push("861000000000806", null, null);
        custom.display_type = UMessage.DISPLAY_TYPE_CUSTOM;
        // A custom-display push with no type makes the open list reload, picking up both messages.
        PushAgent.deliver(custom);
        settle();
        assertEquals(Arrays.asList("宝贝离开了家", "宝贝到达了学校"), texts(rows(messages)));
    }

    /** A push of the watch service about a watch, with the extra keys UMPushHelper reads. */
    private static UMessage push(String imei, String msgType, String sos) {
        UMessage push = new UMessage();
        push.extra.put("deviceId", imei);
        // A null type or SOS flag leaves that key out of the extras, as in pushes that carry
        // neither.
        if (null != msgType) {
            push.extra.put("msgType", msgType);
        }
        if (null != sos) {
            push.extra.put("SOS", sos);
        }
        return push;
    }

    /** A finger on the talk button, dy px below (or above) its top. */
    private static void touch(MyChatLayout chat, int action, int dy) {
        int[] at = new int[2];
        chat.findViewById(R.id.linear_bottom).getLocationInWindow(at);
        // The event lands 10 px inside the talk button's top-left corner; a negative dy moves it
        // above the button.
        chat.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10 + dy, 0));
    }

    private static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL("http://" + service.host() + path).openStream()) {
            // The stream is read whole and closed by try-with-resources.
            return in.readAllBytes();
        }
    }

    /** What the app posts on its event bus. */
    public static class Events {
        final List<Object> posted = new ArrayList<Object>();

        /**
         * With an Object parameter this handler receives every event the bus posts while
         * registered.
         */
        public void onEvent(Object event) {
            posted.add(event);
        }
    }

    /** The phone's microphone: what a recorder records is written to its file when it stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] AMR = "#!AMR\n<silence>".getBytes();

        @Implementation
        @Override
        protected void stop() {
            // The recorder's own stop runs first, then the fixed bytes are written to its output
            // path; a write failure becomes an unchecked exception that fails the test.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(AMR);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static RecyclerView rows(MessageActivity messages) {
        RecyclerView list = ((SuperRecyclerView) messages.findViewById(R.id.recycler_view_message)).getRecyclerView();
        // Without drawing the list has no children, so a fixed 1080×5000 exact measure and layout
        // creates rows for as many items as fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The text of each row: its content, or its voice length. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
            // Voice rows have no content text, so their length text is read instead.
            if (null == content) {
                content = (TextView) list.getChildAt(i).findViewById(R.id.item_time_text_content);
            }
            texts.add(content.getText().toString());
        }
        return texts;
    }
}
