package cn.lorlemex.watch.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.MessageActivity;
import cn.lorlemex.watch.ui.activity.WatchLocationActivity;
import cn.lorlemex.watch.util.ResUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 15–19: watch messages, voice chat, clearing messages, SOS and push notifications. */
public class MessageJobsTest extends AppTestBase {

    @Test
    public void readMessages() throws Exception {
        MainActivity main = logInWithWatch("13800000801", "861000000000801");
        service.messages.send("861000000000801", "battery_warn", "手表电量低于20%");
        service.messages.send("861000000000801", "call_miss", "宝贝有一个未接来电，位置：", "北京市海淀区中关村", 39.98, 116.31);
        settle();
        TextView badge = (TextView) main.findViewById(R.id.tv_new_message_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        click(main, R.id.iv_msg);
        MessageActivity messages = (MessageActivity) next(main);
        RecyclerView list = rows(messages);
        assertEquals(Arrays.asList("手表电量低于20%", "宝贝有一个未接来电，位置：北京市海淀区中关村"), texts(list));

        list.getChildAt(1).performClick();
        Activity place = next(messages);
        assertEquals(WatchLocationActivity.class, place.getClass());
        assertEquals("北京市海淀区中关村", ((TextView) place.findViewById(R.id.tv_addr)).getText().toString());
    }

    private static RecyclerView rows(MessageActivity messages) {
        RecyclerView list = ((SuperRecyclerView) messages.findViewById(R.id.recycler_view_message)).getRecyclerView();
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
            if (null == content) {
                content = (TextView) list.getChildAt(i).findViewById(R.id.item_time_text_content);
            }
            texts.add(content.getText().toString());
        }
        return texts;
    }
}
