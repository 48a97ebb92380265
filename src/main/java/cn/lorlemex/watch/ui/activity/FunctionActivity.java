/*
 * Shows the current device's function tiles in a four-column grid, opens a tile's screen on tap,
 * and lets the user reorder tiles by long-press drag or delete custom safe areas while editing.
 * The static onFuncBtnClick takes any BaseActivity as host, so other screens can open the same
 * tile targets. Edits stay in FunctionAdapter until saveEdited runs from the title's Finish
 * button, the back arrow or the back key. saveEdited uploads the list when the adapter asks for it
 * and stores it through DeviceManager. The isEditing flag is shared by the title button, the drag
 * listener, tile clicks and the FuncObtainedEvent handler.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.FuncObtainedEvent;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.ui.adapter.FunctionAdapter;
import cn.lorlemex.watch.ui.base.BaseActivity;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.fragment.SafeAreaFragment;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 全部功能：长按拖动排序（前五个显示在主页），编辑时可删除自定义安全区
 */
public class FunctionActivity extends BaseNavTitleActivity {

    private RecyclerView mRecyclerView;
    private TextView mTvHint;
    private FunctionAdapter mFunctionAdapter;
    /**
     * The drag manager's wrapper around mFunctionAdapter; the RecyclerView holds this wrapper
     * rather than the plain adapter, and onDestroy releases it.
     */
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mDragDropManager;
    /**
     * True from the first Edit tap or long-press drag until Finish; while set, tile taps open
     * nothing and pushed lists are ignored.
     */
    private boolean isEditing = false;
    /**
     * Captured once in onCreate and null when no device was selected then, which makes saveEdited
     * do nothing and every FuncObtainedEvent fail the id match.
     */
    private String mDeviceId;

    /**
     * 功能按钮点击：按功能类型打开对应界面
     */
    public static void onFuncBtnClick(BaseActivity activity, Function function) {
        // TextUtils.isEmpty also covers a null type, which the String switch below could not take.
        if (activity == null || function == null || TextUtils.isEmpty(function.type)) {
            return;
        }
        // The globally selected device is used, not one carried by the tile; the call tile dials
        // this device's SIM number.
        Device device = DeviceManager.curDevice;
        if (device == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        // The tiles of an unauthorized device are shown dimmed and open nothing.
        if (DeviceManager.isCurDeviceUnauthorized()) {
            return;
        }
        // Safe-area tiles open a fragment and return here, so their types never reach the switch.
        if (Function.isSafeGuard(function)) {
            activity.startFragment(SafeAreaFragment.class, getSafeAreaBundle(function));
            return;
        }
        // Only the settings and location-mode cases need extras, so they share this one intent
        // variable.
        Intent intent;
        switch (function.type) {
            case Function.TYPE_SHANG_KE_JIN_YONG:
                activity.startActivity(ClassDisableActivity.class);
                break;
            case Function.TYPE_LI_SHI_GUI_JI:
                activity.startActivity(HistoryPathActivity.class);
                break;
            case Function.TYPE_NAO_ZHONG:
                activity.startActivity(AlarmClockActivity.class);
                break;
            case Function.TYPE_LIAN_XI_REN:
                activity.startActivity(WatchContactActivity.class);
                break;
            case Function.TYPE_SHOU_BIAO_SHE_ZHI:
                intent = new Intent(activity, WatchSettingActivity.class);
                // Back from the settings returns to this screen rather than restarting the main one.
                intent.putExtra("isMainActivity", activity instanceof MainActivity);
                activity.startActivity(intent);
                break;
            case Function.TYPE_SHOU_JI_SHE_ZHI:
                activity.startActivity(MobilePhoneSetActivity.class);
                break;
            case Function.TYPE_DING_WEI_MO_SHI:
                intent = new Intent(activity, WatchLocationModeActivity.class);
                // A tile that already carries the mode spares the screen its own query.
                if (function.getExtInfo() != null && !TextUtils.isEmpty(function.getExtInfo().workmode)) {
                    intent.putExtra("data", function.getExtInfo().getDeviceConfig());
                }
                activity.startActivity(intent);
                break;
            case Function.TYPE_SUI_XING:
                activity.startActivity(SuiXingActivity.class);
                break;
            case Function.TYPE_TONG_HUA:
                // 用手机拨号盘呼叫手表的SIM卡号
                if (TextUtils.isEmpty(device.mDevicePhone)) {
                    ToastUtil.shortToast(R.string.no_find_sim_card_number);
                } else {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call; the catch covers a phone with no app that handles it.
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + device.mDevicePhone)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // jianting, zidongjieting, yuanchengguanji and xunzhaoshoubiao have no screen.
                break;
        }
    }

    /**
     * 安全区界面参数：有安全区数据时为编辑，否则按类别新建
     */
    private static Bundle getSafeAreaBundle(Function function) {
        // The category is "other" unless the type is home or school. Example: a school tile with
        // no stored id gets category school and its display name, so the fragment creates a new
        // area; with an id, the stored category wins unless it is empty.
        Bundle bundle = new Bundle();
        String category = SafeGuard.TYPE_SAFEGUARD_OTHER;
        if (Function.TYPE_SAFEGUARD_HOME.equals(function.type)) {
            category = SafeGuard.TYPE_SAFEGUARD_HOME;
        } else if (Function.TYPE_SAFEGUARD_SCHOOL.equals(function.type)) {
            category = SafeGuard.TYPE_SAFEGUARD_SCHOOL;
        }
        Function.ExtInfoEntity extInfo = function.getExtInfo();
        // A non-empty id means an area already exists, so every stored field is passed for
        // editing.
        if (extInfo != null && !TextUtils.isEmpty(extInfo.id)) {
            bundle.putString(SafeAreaFragment.BundleKeySafeAreaId, extInfo.id);
            bundle.putString(SafeAreaFragment.BundleKeyCategory,
                    TextUtils.isEmpty(extInfo.category) ? category : extInfo.category);
            bundle.putString(SafeAreaFragment.BundleKeySafeAreaName, extInfo.name);
            bundle.putString(SafeAreaFragment.BundleKeySafeAreaLocation, extInfo.desc);
            bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaRadius, extInfo.radius);
            bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaLatitude, extInfo.getLat());
            bundle.putDouble(SafeAreaFragment.BundleKeySafeAreaLongitude, extInfo.getLon());
        } else {
            bundle.putString(SafeAreaFragment.BundleKeyCategory, category);
            bundle.putString(SafeAreaFragment.BundleKeySafeAreaName, function.displayName);
        }
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_function);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mTvHint = (TextView) findViewById(R.id.tv_hint);
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.func_more));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.func_edit));
        // Save runs before setEditing(false), so the saved list is already in the adapter when
        // setEditing rebinds the grid.
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    saveEdited();
                    setEditing(false);
                } else {
                    setEditing(true);
                }
            }
        });
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back key, the back arrow saves before leaving.
                saveEdited();
                finish();
            }
        });

        // The sort hint shows once after the first watch was bound.
        PreferenceManager config = PreferenceManager.getInstance(getApplication(), "config");
        // The flag is cleared as soon as it is read, so the hint shows on one opening only.
        if (config.getSharedBoolean("FunctionActivity", false)) {
            config.putSharedBoolean("FunctionActivity", false);
            mTvHint.setVisibility(View.VISIBLE);
        } else {
            mTvHint.setVisibility(View.GONE);
        }

        mFunctionAdapter = new FunctionAdapter(this);
        mFunctionAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps during editing are swallowed, so a tap aimed at a delete button or a drag
                // opens nothing.
                if (!isEditing) {
                    onFuncBtnClick(FunctionActivity.this, mFunctionAdapter.getFunctionByIndex(position));
                }
            }
        });
        mDragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts only on long press, not on a finger move, so short taps and scrolling
        // still work on the grid.
        mDragDropManager.setInitiateOnLongPress(true);
        mDragDropManager.setInitiateOnMove(false);
        mDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // A long press starts editing; the delete buttons appear when the drag ends.
                if (!isEditing) {
                    // Does what setEditing(true) does except for the rebind; the rebind in
                    // onItemDragFinished then shows the edit state.
                    isEditing = true;
                    mFunctionAdapter.setIsEditing(true);
                    mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
                }
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // Rebinding refreshes the positions the tiles report on click and delete.
                mFunctionAdapter.notifyDataSetChanged();
            }
        });
        // The RecyclerView gets the wrapper, not FunctionAdapter, so the drag manager sees and
        // performs the moves.
        mWrappedAdapter = mDragDropManager.createWrappedAdapter(mFunctionAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.setAdapter(mWrappedAdapter);
        mDragDropManager.attachRecyclerView(mRecyclerView);

        // Without a current device the grid stays empty and mDeviceId stays null.
        if (DeviceManager.curDevice != null) {
            mDeviceId = DeviceManager.curDevice.deviceId;
            setFuncList(DeviceManager.getFuncListByDeviceId(mDeviceId, false));
        }
        EventBus.getDefault().register(this);
    }

    private void setFuncList(List<Function> functionList) {
        // A null list leaves the tiles already shown.
        if (functionList != null) {
            mFunctionAdapter.setFuncList(functionList);
            mFunctionAdapter.notifyDataSetChanged();
        }
    }

    private void setEditing(boolean editing) {
        isEditing = editing;
        mFunctionAdapter.setIsEditing(editing);
        mTitleLayout.setRightTxtBtn(ResUtil.getString(editing ? R.string.finish : R.string.func_edit));
        mFunctionAdapter.notifyDataSetChanged();
    }

    /**
     * 保存排序和删除后的功能列表（上传服务器并本地缓存，主页随 FuncObtainedEvent 刷新）
     */
    private void saveEdited() {
        // Nothing is stored unless the adapter reports a change and a device id exists. The
        // request is fire-and-forget: the local update below neither waits for its reply nor
        // depends on it.
        if (mFunctionAdapter.hasEdited() && !TextUtils.isEmpty(mDeviceId)) {
            List<Function> edited = mFunctionAdapter.getEditedFuncList();
            if (mFunctionAdapter.isNeedUpdateServer()) {
                BaseApi.requestApi(PosterUtil.getParamBuild()
                        .add("cmd", "Watch.setFrontButton")
                        .add("ownerUserId", UserManager.getUserId())
                        .add("deviceId", mDeviceId)
                        .add("settingJson", Function.getSetFuncJson(edited)), new BaseApiListener<Object>());
            }
            DeviceManager.updateFuncListAfterSort(mDeviceId, edited);
            // The adapter takes the stored list, so it shows exactly what was saved.
            mFunctionAdapter.setFuncList(edited);
        }
    }

    public void onEventMainThread(FuncObtainedEvent funcObtainedEvent) {
        // A list arriving while editing would drop the user's unsaved order.
        if (!isEditing && funcObtainedEvent.getDeviceId() != null && funcObtainedEvent.getDeviceId().equals(mDeviceId)) {
            setFuncList(funcObtainedEvent.getFunctionList());
        }
    }

    @Override
    public void onBackPressed() {
        saveEdited();
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Ends any drag in progress when the screen leaves the foreground.
        mDragDropManager.cancelDrag();
        mFunctionAdapter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The drag manager is released first, then the RecyclerView drops the wrapper, then the
        // wrapper chain is released; each field is nulled after release.
        super.onDestroy();
        if (mDragDropManager != null) {
            mDragDropManager.release();
            mDragDropManager = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
    }
}
