package cn.lorlemex.watch.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

public class HistoryPathTest extends AppTestBase {

    @Test
    public void dayTrack() throws Exception {
        String imei = "861100000000101";
        MainActivity main = logInWithWatch("13800110101", imei);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 10);
        long t = c.getTimeInMillis();
        service.history.report(imei, t, 39.9087, 116.3975, "东长安街");
        service.history.report(imei, t + 600000, 39.9163, 116.3972, "景山前街");
        service.history.report(imei, t + 1200000, 39.9028, 116.4273, "北京站");
        service.history.report(imei, t - 86400000L, 39.99, 116.31, "颐和园路");
        click(main, R.id.func_item2);
        Activity history = next(main);
        settle();
        System.out.println("history " + history);
        System.out.println("title " + ((CommonTitleBar) history.findViewById(R.id.title_bar)));
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_view_path_point);
        System.out.println("list " + (list.getAdapter() == null ? null : list.getAdapter().getItemCount()));
        Object overlay = SafeAreaTest.get(history, "historyOverlay");
        List<?> markers = (List<?>) SafeAreaTest.get(overlay, "markerList");
        System.out.println("markers " + markers.size());
        System.out.println("left " + history.findViewById(R.id.iv_recode_page_left).getVisibility() + " right " + history.findViewById(R.id.iv_recode_page_right).getVisibility());
        System.out.println("daily " + ((TextView) history.findViewById(R.id.tv_path_daily_distance)).getText());
        click(history, R.id.iv_recode_page_left);
        settle();
        markers = (List<?>) SafeAreaTest.get(overlay, "markerList");
        System.out.println("yesterday markers " + markers.size() + " list " + list.getAdapter().getItemCount());
        System.out.println("left " + history.findViewById(R.id.iv_recode_page_left).getVisibility() + " right " + history.findViewById(R.id.iv_recode_page_right).getVisibility());
    }
}
