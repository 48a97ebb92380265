package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.model.DeviceConfig;
import cn.lorlemex.watch.ui.activity.AlarmClockActivity;
import cn.lorlemex.watch.ui.activity.ClassDisableActivity;
import cn.lorlemex.watch.ui.activity.FunctionActivity;
import cn.lorlemex.watch.ui.activity.HistoryPathActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.watch.ui.activity.SuiXingActivity;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.ui.activity.WatchLocationModeActivity;
import cn.lorlemex.watch.ui.activity.WatchSettingActivity;
import cn.lorlemex.watch.ui.adapter.FunctionAdapter;
import cn.lorlemex.watch.ui.fragment.SafeAreaFragment;
import cn.lorlemex.watch.ui.widget.FunctionItem;
import cn.lorlemex.watch.util.StringUtil;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 32 (the function grid), the tiles' screens, and job 13 (the location mode). */
public class FunctionTilesTest extends AppTestBase {

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity main = logInWithWatch("13800006001", "860000000006001");
        FunctionActivity grid = grid(main);
        String[][] screens = {{"shangkejinyong", ClassDisableActivity.class.getName()},
                {"lishiguiji", HistoryPathActivity.class.getName()}, {"naozhong", AlarmClockActivity.class.getName()},
                {"lianxiren", WatchContactActivity.class.getName()},
                {"shoubiaoshezhi", WatchSettingActivity.class.getName()},
                {"shoujishezhi", MobilePhoneSetActivity.class.getName()},
                {"suixing", SuiXingActivity.class.getName()}};
        for (String[] screen : screens) {
            tile(grid, screen[0]).performClick();
            assertEquals(screen[0], screen[1], shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
        tile(grid, "dingweimoshi").performClick();
        Intent mode = shadowOf(grid).getNextStartedActivity();
        assertEquals(WatchLocationModeActivity.class.getName(), mode.getComponent().getClassName());
        assertEquals("normal", ((DeviceConfig) mode.getSerializableExtra("data")).getWorkmode());

        tile(grid, "home_safeguard").performClick();
        Intent area = shadowOf(grid).getNextStartedActivity();
        assertEquals(SafeAreaFragment.class.getName(), area.getStringExtra("reusing_fragment_class"));
        Bundle args = area.getBundleExtra("reusing_fragment_args");
        assertEquals("home", args.getString(SafeAreaFragment.BundleKeyCategory));
        assertNull(args.getString(SafeAreaFragment.BundleKeySafeAreaId));

        tile(grid, "tonghua").performClick();
        Intent dial = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        tile(grid, "jianting").performClick();
        tile(grid, "yuanchengguanji").performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void gridShowsNamesAndItsOrderOutlivesARestart() {
        String imei = "860000000006004";
        service.safeAreas.add(imei, "other", "公园", 22.54, 113.95, 300);
        service.settings.put(imei, "MutiAlarm", "[{\"time\":\"06:45\",\"isOpen\":\"1\",\"week\":\"1,2,3,4,5,6,7\"}]");
        MainActivity main = logInWithWatch("13800006004", imei);
        assertEquals("shangkejinyong", mainTile(main, R.id.func_item1));
        FunctionActivity grid = grid(main);
        // Each cell shows its name under the icon, the alarm tile its next alarm too.
        View alarm = (View) tile(grid, "naozhong").getParent().getParent();
        assertShown(alarm, R.id.tv_name_func, grid.getString(R.string.func_clock));
        assertShown(alarm, R.id.tv_desc2, "06:45");

        // Editing: the custom area is deleted once confirmed; while the service answers, the sixth
        // tile and then the area's own are dragged to the first place (the drag manager hands each
        // move to the adapter).
        click(grid, R.id.title_bar_right_area);
        assertEquals(grid.getString(R.string.finish), ((TextView) grid.findViewById(R.id.title_bar_right_txt)).getText());
        assertEquals(View.INVISIBLE, ((View) tile(grid, "home_safeguard").getParent()).findViewById(R.id.iv_del).getVisibility());
        View delete = ((View) tile(grid, "safeguard").getParent()).findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("确定删除安全区\"公园\"吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        adapter(grid).onMoveItem(position(grid, "dingweimoshi"), 0);
        adapter(grid).onMoveItem(position(grid, "safeguard"), 0);
        settle();
        assertTrue(service.safeAreas.areas(imei).isEmpty());
        assertEquals(-1, position(grid, "safeguard"));

        click(grid, R.id.title_bar_left_area);
        assertEquals("dingweimoshi", mainTile(main, R.id.func_item1));
        assertEquals("school_safeguard", mainTile(main, R.id.func_item5));

        // Started again (a new process, the same service): the main screen asks the service anew.
        closeScreens();
        freshProcess();
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        MainActivity again = (MainActivity) splash();
        await(() -> null != ((FunctionItem) again.findViewById(R.id.func_item1)).getFunction());
        settle();
        assertEquals("dingweimoshi", mainTile(again, R.id.func_item1));
        assertEquals("school_safeguard", mainTile(again, R.id.func_item5));
    }

    @Test
    public void locationModeIsKeptAndShownAgain() {
        MainActivity main = logInWithWatch("13800006002", "860000000006002");
        FunctionActivity grid = grid(main);
        tile(grid, "dingweimoshi").performClick();
        WatchLocationModeActivity mode = (WatchLocationModeActivity) next(grid);
        assertChecked(mode, R.id.iv_optimal_location_mode);

        click(mode, R.id.rl_hf_location_mode);
        assertEquals(mode.getString(R.string.set_location_mode_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("fast", workmode("860000000006002"));

        // Reopened from its tile, which now carries the new mode, and on its own, which asks the service.
        tile(grid, "dingweimoshi").performClick();
        assertChecked((WatchLocationModeActivity) next(grid), R.id.iv_hf_location_mode);
        assertChecked(open(WatchLocationModeActivity.class), R.id.iv_hf_location_mode);
    }

    @Test
    public void refusedLocationModeRollsBack() {
        logInWithWatch("13800006003", "860000000006003");
        WatchLocationModeActivity mode = open(WatchLocationModeActivity.class);
        assertChecked(mode, R.id.iv_optimal_location_mode);

        // The watch is reset and activated anew: this user is no longer bound to it.
        service.devices.addWatch("860000000006003");
        click(mode, R.id.rl_power_saving_mode);
        assertChecked(mode, R.id.iv_optimal_location_mode);
        assertEquals("normal", workmode("860000000006003"));

        // Bound again, the same choice is sent anew.
        service.devices.bind("860000000006003", "13800006003");
        click(mode, R.id.rl_power_saving_mode);
        assertChecked(mode, R.id.iv_power_saving_mode);
        assertEquals("savepower", workmode("860000000006003"));

        // A watch whose mode was never set: a refused choice falls back to the default, normal.
        service.settings.put("860000000006003", "Device", "{\"mute\":\"0\",\"workmode\":\"\",\"othertel\":\"0\"}");
        WatchLocationModeActivity unset = open(WatchLocationModeActivity.class);
        service.devices.addWatch("860000000006003");
        click(unset, R.id.rl_hf_location_mode);
        assertChecked(unset, R.id.iv_optimal_location_mode);
    }

    @Test
    public void locationModeWithNoWatchChosenRollsBack() {
        service.accounts.addAccount("13800006004", StringUtil.string2MD5("pass123"));
        logIn("13800006004", "pass123");
        DeviceConfig config = new DeviceConfig();
        config.setWorkmode("normal");
        WatchLocationModeActivity mode = open(WatchLocationModeActivity.class, new Intent().putExtra("data", config));

        click(mode, R.id.rl_hf_location_mode);
        assertChecked(mode, R.id.iv_optimal_location_mode);
    }

    private static FunctionActivity grid(MainActivity main) {
        click(main, R.id.root_func_menu);
        return (FunctionActivity) next(main);
    }

    /** The icon of the grid's tile of this type, scrolled into view. */
    private static View tile(FunctionActivity grid, String type) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        int i = position(grid, type);
        list.scrollToPosition(i);
        settle();
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_func);
    }

    private static FunctionAdapter adapter(FunctionActivity grid) {
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        return WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), FunctionAdapter.class);
    }

    private static int position(FunctionActivity grid, String type) {
        FunctionAdapter adapter = adapter(grid);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.equals(adapter.getFunctionByIndex(i).type)) {
                return i;
            }
        }
        return -1;
    }

    private static String mainTile(MainActivity main, int id) {
        return ((FunctionItem) main.findViewById(id)).getFunction().type;
    }


    private static void assertShown(View cell, int id, String text) {
        TextView view = (TextView) cell.findViewById(id);
        assertEquals(text, view.getText().toString());
        assertTrue(view.getWidth() > 0);
    }

    private static void assertChecked(Activity mode, int checkId) {
        for (int id : new int[]{R.id.iv_optimal_location_mode, R.id.iv_hf_location_mode, R.id.iv_power_saving_mode}) {
            assertEquals(id == checkId, mode.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static String workmode(String imei) {
        return service.settings.get(imei, "Device").getAsJsonObject().get("workmode").getAsString();
    }
}
