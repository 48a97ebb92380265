/*
 * Shows the message history for one watch device as a chat list and, when the selected device's
 * firmware allows it, lets the user record and send voice messages. onCreate resolves the device
 * id, then sets up the title, the chat bar and the list in that order. The list helper fetches
 * older pages through payload() with an idCompare "<" filter, and RefreshMessageEvent fetches
 * append newer ones with ">". Each successful page rewrites the local cache with at most the
 * newest 50 messages and stores the newest id. The list, the adapter and the cache all share
 * mMessages, which runs from oldest to newest.
 */
package cn.lorlemex.watch.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.netapi.utils.GsonUtil;
import android.support.v7.widget.LinearLayoutManager;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.RefreshMessageEvent;
import cn.lorlemex.watch.event.SOSEvent;
import cn.lorlemex.watch.helper.BaseRecyclerListHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.PermissionHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.Message;
import cn.lorlemex.watch.ui.adapter.MessageAdapter;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.MessagePresenter;
import cn.lorlemex.watch.ui.view.IMessageView;
import cn.lorlemex.watch.ui.voice.CommonUtil;
import cn.lorlemex.watch.ui.voice.MyChatLayout;
import cn.lorlemex.watch.ui.voice.ReplyKinds;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.Player;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the view that the presenter reports voice-send results to, and as the callback that
 * the list helper asks for request parameters and the response type.
 */
public class MessageActivity extends BaseNavTitleActivity implements IMessageView, BaseRecyclerListHelper.HelperCallback<Message> {
    @Bind(R.id.recycler_view_message)
    SuperRecyclerView mRecyclerViewMessage;
    @Bind(R.id.myChatLayout)
    MyChatLayout myChatLayout;
    @Bind(android.R.id.content)
    ViewGroup rootView;
    /**
     * Set only when the intent carries a serialized device instead of a device id.
     */
    Device mDevice;

    private BaseRecyclerListHelper<Message> mBaseRecyclerListHelper;
    private LinearLayoutManager mLinearLayoutManager;
    private MessagePresenter messagePresenter = new MessagePresenter(this);
    private MessageAdapter mMessageAdapter;
    /**
     * The adapter is built on this same list, so each change below is followed by a notify call.
     */
    private List<Message> mMessages =
            Collections.synchronizedList(new ArrayList<Message>());
    private String mDeviceId;
    /**
     * Stays true until the first page is handled. While it is true, RefreshMessageEvent is
     * ignored, and the first non-empty result scrolls to the newest message.
     */
    private boolean isFirst = true;
    /**
     * Holds the request for messages newer than the last one shown, started from
     * onEventMainThread(RefreshMessageEvent).
     */
    private ApiRequest mLoadNewMessage;
    /**
     * Created only when the voice bar is shown, otherwise null; onPause checks it before stopping
     * playback.
     */
    private Player player;
    /**
     * Bottom margin of the list in dp: 78 when the voice bar is visible, otherwise 0.
     * initRecyclerView reads it.
     */
    private int marginBottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_message);
        // When the in-memory login is gone, it is restored from the locally stored account. With
        // no stored account the user is logged off and the activity is finished.
        if (!UserManager.isLogin()) {
            if (LocalAccountHelper.getCurrentUserInfo() == null) {
                MainActivity.logoff(this);
                this.finish();
            } else {
                UserManager.mUserInfo = LocalAccountHelper.getCurrentUserInfo();
            }
        }
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Order matters: initData sets mDeviceId, which the cache lookup uses, and initChatLayout
        // sets player and marginBottom, which initRecyclerView passes to the adapter and applies
        // as the bottom margin.
        initData();
        initTitle();
        initChatLayout();
        initRecyclerView();
    }

    private void initData() {
        // The id comes from the first source with a non-empty value: the deviceId extra, then the
        // serialized device in the data extra, then the selected device. It stays empty if none
        // has one.
        mDeviceId = getIntent().getStringExtra("deviceId");
        if (TextUtils.isEmpty(mDeviceId)) {
            mDevice = (Device) getIntent().getSerializableExtra("data");
            if (mDevice != null) {
                mDeviceId = mDevice.deviceId;
            }
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            if (DeviceManager.curDevice != null) {
                mDeviceId = DeviceManager.curDevice.deviceId;
            }
        }
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.message));
        // The title bar's back button acts like the system back key and returns to MainActivity
        // rather than the previous screen.
        mTitleLayout.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.startActivity(MainActivity.class);
                MessageActivity.this.finish();
            }
        });
    }

    private void initChatLayout() {
        if (DeviceManager.curDevice != null) {
            // The voice bar depends on the firmware of the selected device, not on the device this
            // screen shows.
            if (CommonUtil.isShowVoice(DeviceManager.curDevice.mFirmware)) {
                player = new Player();
                marginBottom = 78;
                myChatLayout.setVisibility(View.VISIBLE);
                myChatLayout.setChatListener(onMyChatLayoutListener);
                // The permission result is written to the static flag read through
                // hasAudioPermissionGranted().
                PermissionHelper.requestAudioPermission(rootView, new PermissionHelper.PermissionStatusListener() {
                    @Override
                    public void permissionGranted() {
                        hasAudioPermissionGranted = true;
                    }

                    @Override
                    public void permissionUnGranted() {
                        hasAudioPermissionGranted = false;
                    }
                });
            } else {
                marginBottom = 0;
                myChatLayout.setVisibility(View.GONE);
            }
        } else {
            marginBottom = 0;
            myChatLayout.setVisibility(View.GONE);
        }
    }

    private void initRecyclerView() {
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewMessage.getRecyclerView().setLayoutManager(mLinearLayoutManager);
        // Clipping is turned off so that rows stay drawn while they scroll through the padding set
        // next.
        mRecyclerViewMessage.getRecyclerView().setClipToPadding(false);
        // 设置上下内边距，底部为34dp
        mRecyclerViewMessage.getRecyclerView().setPadding(
                mRecyclerViewMessage.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44),
                mRecyclerViewMessage.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerViewMessage.getSwipeToRefresh().getLayoutParams();
        // The refresh layout sits 45dp below the top and marginBottom above the bottom, which
        // leaves room for the voice bar when it is shown.
        layoutParams.topMargin = DensityUtil.dip2px(45);
        layoutParams.bottomMargin = DensityUtil.dip2px(marginBottom);
        mRecyclerViewMessage.getSwipeToRefresh().setLayoutParams(layoutParams);


        mMessageAdapter = new MessageAdapter(mMessages, this, player);
        // Pulling to refresh fetches older messages into the top of the list, while reaching the
        // end asks the base class for a fresh load.
        mBaseRecyclerListHelper = new BaseRecyclerListHelper<Message>(this,
                mRecyclerViewMessage,
                mRecyclerViewMessage.getRecyclerView().getLayoutManager(),
                mMessageAdapter,
                true,
                this) {
            @Override
            public void onRefresh() {
                // Once an empty older page has been seen, pull-to-refresh is switched off so no
                // further requests are made.
                if (hasNoMore) {
                    mRecycler.hideProgress();
                    mRecycler.hideMoreProgress();
                    mRecyclerViewMessage.getSwipeToRefresh().setEnabled(false);
                } else {
                    loadMore();
                }
            }

            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (hasNoMore) {
                    mRecycler.hideMoreProgress();
                } else {
                    super.loadNew();
                }

            }

            @Override
            protected void loadNew() {
                super.loadNew();
            }

            @Override
            protected void loadMore() {
                // Starts from this activity's base parameters. When minId (the oldest loaded id)
                // is set, only older messages are requested; for example, minId 120 adds idCompare
                // <120.
                ParamBuild params = mHelperCallback.payload();
                if (params != null) {
                    if (!TextUtils.isEmpty(minId)) {
                        params.add("idCompare", "<" + minId);
                    }
                    // onResponseSuccess uses the loading-more flag set after the request to tell
                    // an older-page result from a full reload.
                    mGetDataRequest = BaseApi.requestApi(params, this,
                            getCacheTime());
                    mRecycler.setLoadingMore(true);
                }
            }

            @Override
            public void onResponseSuccess(ApiRequest<ResList<Message>> request, ApiResponse<ResList<Message>> data) {
                try {
                    if (mActivity != null) {
                        mRecyclerViewMessage.hideProgress();
                        ResList<Message> res = data.getRes();
                        List<Message> pageDatas = res.getDatas();
                        if (pageDatas == null) {
                            pageDatas = new ArrayList<>();
                        }
                        // A loading-more response is an older page. An empty one ends paging, and
                        // while isFirst holds it also shows the empty view and clears the cache. A
                        // non-empty one is inserted before the existing messages. Any other
                        // response replaces the whole list.
                        if (mRecycler.isLoadingMore()) {
                            if (pageDatas.isEmpty()) {
                                hasNoMore = true;

                                if (isFirst) {
                                    mRecyclerViewMessage.getEmptyView().setVisibility(View.VISIBLE);
                                    UserProfileSPUtils.clearMessageData(mDeviceId);
                                    isFirst = false;
                                }
                                // Returning early skips the progress hiding, scrolling and
                                // re-caching below for an empty older page.
                                return;
                            } else {
                                mMessages.addAll(0, pageDatas);
                                mMessageAdapter.notifyItemRangeInserted(0, pageDatas.size());
                            }
                        } else {
                            mMessages.clear();
                            mMessages.addAll(pageDatas);
                            mMessageAdapter.notifyDataSetChanged();
                            mRecyclerViewMessage.setLoadingMore(false);


                        }
                        // After a full reload the flag was already cleared above, so only the
                        // plain progress is hidden on that path.
                        if (mRecycler.isLoadingMore()) {
                            mRecyclerViewMessage.setLoadingMore(false);
                            mRecyclerViewMessage.hideMoreProgress();
                        } else {
                            mRecyclerViewMessage.hideProgress();
                        }

                        // The first element is the oldest, so its id becomes the bound for the
                        // next older-page request.
                        if (mMessages.size() > 0) {
                            minId = mMessages.get(0).id;
                        }

                        // Jumps to the newest message only once, on the first non-empty result, so
                        // later older pages keep the current scroll position.
                        if (mMessages != null && mMessages.size() > 0 && isFirst) {
                            mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
                            isFirst = false;
                        }

                        // The stored cache is rebuilt from the current list after each successful
                        // page.
                        UserProfileSPUtils.clearMessageData(mDeviceId);//先清空数据

                        if (mMessages.size() > 0) {
                            List<Message> messages = new ArrayList<>(mMessages);
                            // Only the newest 50 are kept. With 70 messages, indices 20 to 69 are
                            // saved and the id at index 69 is stored as the max id.
                            if (mMessages.size() > 50) {
                                messages = mMessages.subList(mMessages.size() - 50, mMessages.size());
                            }
                            UserProfileSPUtils.saveMessageCache(mDeviceId, GsonUtil.toJson(messages));
                            UserProfileSPUtils.saveMessageMaxId(mDeviceId, messages.get(messages.size() - 1).id);
                        }
                    }


                } catch (Exception e) {
                    // Any failure while handling the page is only printed, and the list stays as
                    // it was at that point.
                    e.printStackTrace();
                }
            }
        };

        //add cache data
        String messageCacheJson = UserProfileSPUtils.getMessageCache(mDeviceId);
        // Messages cached from an earlier visit are placed in the list before any server page
        // arrives.
        if (!TextUtils.isEmpty(messageCacheJson)) {
            List<Message> cacheMessages = GsonUtil.fromJson(messageCacheJson, new TypeToken<List<Message>>() {
            }.getType());
            if (cacheMessages != null) {
                mMessages.addAll(cacheMessages);
                mMessageAdapter.setItemDataList(mMessages);
                mMessageAdapter.notifyDataSetChanged();
                if (mMessages.size() > 0) {
                    mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
                }
                if (mRecyclerViewMessage.getProgressView() != null) {
                    mRecyclerViewMessage.hideProgress();
                }
            }
        }
        mRecyclerViewMessage.requestLayout();
        mRecyclerViewMessage.disableLoadingMore();
    }

    /**
     * Static, so the value is shared by all instances and readable without one through
     * hasAudioPermissionGranted().
     */
    private static boolean hasAudioPermissionGranted = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceManager.curDevice != null) {
            if (CommonUtil.isShowVoice(DeviceManager.curDevice.mFirmware)) {
                // Recomputes the flag on each resume from whether the storage-write and
                // audio-record permissions still need requesting.
                this.hasAudioPermissionGranted = !PermissionHelper.needRequestPermissions(MessageActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback together with the adapter's playing animation when the screen leaves the
        // foreground, and stops the recording bar as well.
        if (player != null) {
            mMessageAdapter.stopAnimation();
            player.stop();
        }
        if (myChatLayout != null) {
            myChatLayout.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding sets the three bound views to null through the generated binder.
        ButterKnife.unbind(this);
        if (player != null) {
            player.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Returns to MainActivity and closes this screen.
        this.startActivity(MainActivity.class);
        this.finish();
    }

    @Override
    public ParamBuild payload() {
        // The base request shared by paging and the new-message fetch. Each caller adds its own
        // idCompare filter to the returned builder.
        return PosterUtil
                .getParamBuild()
                .add("cmd", "WatchMessage.getListWithCountByOwner")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", mDeviceId);
    }

    @Override
    public void bindAdapterAndData(List<Message> mDatas) {

    }

    @Override
    public Type getApiResponseType() {
        // The anonymous TypeToken subclass keeps the full generic type, so the response parses as
        // ApiResponse of ResList of Message.
        return new TypeToken<ApiResponse<ResList<Message>>>() {
        }.getType();

    }

    @Override
    public void showRefreshData(List<Message> messages) {

    }

    @Override
    public void sendVoiceSuccess(Message msgNew) {
        // The sent message is appended as the newest, scrolled to and recorded as the max id. The
        // stored message cache itself is rewritten only on the next page load.
        mMessages.add(msgNew);
        mMessageAdapter.notifyDataSetChanged();
        mRecyclerViewMessage.getRecyclerView().scrollToPosition(mMessages.size() - 1);
        UserProfileSPUtils.saveMessageMaxId(mDeviceId, msgNew.id);
        dismissDialog();
    }

    @Override
    public void sendVoiceFailure() {
        dismissDialog();
    }

    /**
     * Attached only when the voice bar is shown, which is also when player is created, so
     * onBtnClick can use player directly.
     */
    private MyChatLayout.OnMyChatLayoutListener onMyChatLayoutListener = new MyChatLayout.OnMyChatLayoutListener() {

        public void getSendContent(ReplyKinds replyKind, String address,
                                   String content, int length, boolean isshow) {
            showLoadingDialog();
            // Uploads the recorded file at address for this screen's device, along with the
            // selected device's phone and the recording length as text.
            messagePresenter.sendVoice(new File(address), mDeviceId, DeviceManager.curDevice.phone, String.valueOf(length), "A", UserManager.getUserId());
        }

        public void onBtnClick() {
            if (player.mediaPlayer != null) {
                if (player.mediaPlayer.isPlaying()) {
                    mMessageAdapter.stopAnimation();
                    player.stop();
                }
            }
        }
    };


    /**
     * Exposes the shared permission flag without needing an instance.
     */
    public static boolean hasAudioPermissionGranted() {
        return hasAudioPermissionGranted;
    }

    @Override
    public void onEventMainThread(SOSEvent event) {
        try {
            // The SOS dialog appears only when this screen is on top, once for each listed device
            // whose id matches the event.
            if (AppApplication.mTaskTopActivity == MessageActivity.this) {
                List<Device> deviceList = DeviceManager.getDeviceList(false);
                if (deviceList != null) {
                    for (Device device : deviceList) {
                        if (device.deviceId.equals(event.getDeviceId())) {
                            DialogHelper.showSosDialog(MessageActivity.this, device);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches messages newer than the last one shown, but only for this screen's device and only
     * after the first page has been handled. With no messages loaded the event is ignored. For
     * example, a last id of 300 adds idCompare >300.
     */
    public void onEventMainThread(RefreshMessageEvent messageEvent) {
        if (!TextUtils.isEmpty(messageEvent.deviceId)) {
            if (messageEvent.deviceId.equals(mDeviceId) && !isFirst) {
                ParamBuild params = payload();
                if (params != null) {
                    if (mMessages != null && mMessages.size() > 0) {
                        if (!TextUtils.isEmpty(mMessages.get(mMessages.size() - 1).id)) {
                            params.add("idCompare", ">" + mMessages.get(mMessages.size() - 1).id);
                        }
                    } else {
                        return;
                    }

                    mLoadNewMessage = BaseApi.requestApi(
                            params, new BaseApiListener<ResList<Message>>() {

                                @Override
                                public Type getApiResponseType() {
                                    return new TypeToken<ApiResponse<ResList<Message>>>() {
                                    }.getType();
                                }

                                @Override
                                public void onResponseSuccess(
                                        ApiRequest<ResList<Message>> request,
                                        ApiResponse<ResList<Message>> responseData) {
                                    try {
                                        if (responseData != null
                                                && responseData.getRes() != null
                                                && responseData.getRes().getDatas() != null) {
                                            // New messages are appended at the end, keeping the
                                            // list in oldest-to-newest order.
                                            mMessages.addAll(responseData.getRes().getDatas());
                                            mMessageAdapter.notifyDataSetChanged();
                                            if (mMessages.size() > 0) {
                                                // Scrolls automatically only near the bottom. With
                                                // 30 messages, a last visible position of 24 or more
                                                // smooth-scrolls to 29; otherwise a short toast
                                                // appears if any messages arrived.
                                                if (mLinearLayoutManager.findLastVisibleItemPosition() >= 0 && mLinearLayoutManager.findLastVisibleItemPosition() >= (mMessages.size() - 6)) {
                                                    mRecyclerViewMessage.getRecyclerView().smoothScrollToPosition(mMessages.size() - 1);
                                                } else {
                                                    if (responseData.getRes().getDatas().size() > 0) {
                                                        ToastUtil.shortToast("有新消息");
                                                    }
                                                }
                                                // Only the max id is stored here, and this fetch
                                                // does not rewrite the cached message list.
                                                UserProfileSPUtils.saveMessageMaxId(mDeviceId, mMessages.get(mMessages.size() - 1).id);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                }
            }
        }
    }


}
