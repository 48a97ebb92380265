/*
 * Shows the contact list for the device selected at creation and lets its users manage it.
 * BaseRecyclerListHelper sends the request built by payload() and hands the parsed WatchContact
 * rows to bindAdapterAndData, which filters them by role and keeps mDevice.role in step with the
 * current user's entry. Taps and long taps start edits, applicant rejection, pinning, admin
 * transfer or deletion through WatchContactPresenter, ContactManagerPresenter or
 * ContactManagerActivity. Their callbacks edit mWatchContactList in place before redrawing the
 * adapter, while activity results and a NewContactEvent for this device reload the whole list.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.event.NewContactEvent;
import cn.lorlemex.watch.helper.BaseRecyclerListHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.WatchContact;
import cn.lorlemex.watch.ui.adapter.WatchContactAdapter;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.presenter.ContactManagerPresenter;
import cn.lorlemex.watch.ui.presenter.WatchContactPresenter;
import cn.lorlemex.watch.ui.view.IContactManagerView;
import cn.lorlemex.watch.ui.view.IWatchContactView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.ToastUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 看护人
 */
public class WatchContactActivity extends BaseNavTitleActivity implements IWatchContactView,
        BaseRecyclerListHelper.HelperCallback<WatchContact>, BaseRecyclerAdapter.OnRecyclerItemClickListener,
        BaseRecyclerAdapter.OnRecyclerItemLongClickListener, IContactManagerView {
    /**
     * Prefix of a per-device preference key built in bindAdapterAndData as prefix + deviceId +
     * "maxId"; for deviceId "d1" the key is "contactMaxIdd1maxId".
     */
    public static final String SPKEY_CONTACT_MAXID = "contactMaxId";
    /**
     * onActivityResult reloads the list on this result code as well as on RESULT_OK.
     */
    public static final int RESULT_CODE_CHANGE_TO_ADMIN = 3111;
    /**
     * Used for both the add and the edit launch; onActivityResult never checks it, so a result
     * from either launch is handled the same way.
     */
    private final int REQUEST_CODE = 0xbb9;
    /**
     * Filled by ButterKnife.bind in onCreate and set to null again by ButterKnife.unbind in
     * onDestroy.
     */
    @Bind(R.id.recycler_view)
    SuperRecyclerView mRecyclerViewContact;
    private WatchContactPresenter mPresenter;
    private ContactManagerPresenter mContactManagerPresenter = new ContactManagerPresenter(this);
    /**
     * This same list object is handed to the adapter and is cleared, refilled and reordered in
     * place, so every edit below must be followed by setItemDataList and notifyDataSetChanged to
     * show up.
     */
    private ArrayList<WatchContact> mWatchContactList = new ArrayList<>();
    private BaseRecyclerListHelper<BaseData> mRecyclerListHelper;
    private WatchContactAdapter mAdapter;
    private Device mDevice;
    /**
     * Set in onDestroy; presenter callbacks check it so that a network reply arriving after the
     * screen is gone does not touch the adapter or dialogs.
     */
    private boolean mIsDestroy = false;

    {
        // Instance initializer, so the presenter exists as soon as the activity is constructed,
        // before onCreate or any click can use it.
        mPresenter = new WatchContactPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setUseDefaultPaddTop(true);
        super.setContentView(R.layout.activity_watch_contact);
        // Must follow setContentView, because the binder looks up recycler_view in the layout that
        // call inflates.
        ButterKnife.bind(this);

        // Registration lets onEventMainThread receive NewContactEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        // The device object is read once here; the role updates made later in this class are
        // written to this object.
        mDevice = DeviceManager.curDevice;
        initTitleView();
        initRecyclerView();
    }

    private void initTitleView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.watch_contact));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.add));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a device must be selected, the current user must be its
                // admin, and fewer than 10 entries may hold the authorized-user role. With 10
                // authorized entries the add is refused, while entries without that role, such as
                // pending applicants, are not counted.
                if (null == mDevice) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                if (!RoleUtils.isAdmin(mDevice.role)) {
                    ToastUtil.shortToast(R.string.add_contact_no_admin_hint);
                    return;
                }
                int authorizedCount = 0;
                if (mWatchContactList != null && mWatchContactList.size() > 0) {
                    for (WatchContact contact : mWatchContactList) {
                        if (RoleUtils.isAuthorizedUser(contact.role)) {
                            authorizedCount++;
                        }
                    }
                }
                if (authorizedCount >= 10) {
                    ToastUtil.shortToast(R.string.add_contact_out_size);
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), ContactManagerActivity.class);
                // The add type here and the change-info type on item click tell ContactManagerActivity
                // which flow was opened.
                intent.putExtra(ContactManagerActivity.EXTRA_KEY_CURRENT_TYPE, ContactManagerActivity.CONTACT_MANAGER_TYPE_ADD);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // Kept hidden until bindAdapterAndData receives a list, so no add can start before the
        // role and the authorized count are known.
        mTitleLayout.hideRightBtn();
    }

    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter receives the shared list and this activity as its callback target.
        mAdapter = new WatchContactAdapter(mWatchContactList, this);
        mRecyclerListHelper = new BaseRecyclerListHelper<BaseData>(this, mRecyclerViewContact, layoutManager, mAdapter, true, this) {
            @Override
            public void onError(ApiRequest request, String errMsg) {
                // On a failed load the base handling runs first, then the list is emptied and the
                // empty view replaces the RecyclerView.
                super.onError(request, errMsg);
                mWatchContactList.clear();
                mAdapter.setItemDataList(mWatchContactList);
                //显示无数据页面
                mRecyclerViewContact.getEmptyView().setVisibility(View.VISIBLE);
                mRecyclerViewContact.getRecyclerView().setVisibility(View.GONE);
            }
        };
        // With clipping off, rows are drawn into the padding area set below, so they scroll under
        // the top space instead of being cut off at it.
        mRecyclerViewContact.getRecyclerView().setClipToPadding(false);
        //调整内边距
        mRecyclerViewContact.getRecyclerView().setPadding(mRecyclerViewContact.getRecyclerView().getPaddingLeft(),
                mContentViewPaddTop - DensityUtil.dip2px(44f),
                mRecyclerViewContact.getRecyclerView().getPaddingRight(),
                DensityUtil.dip2px(34));
        //设置下拉刷的样式
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRecyclerViewContact.getSwipeToRefresh().getLayoutParams();
        // Moves the pull-to-refresh indicator 45dp down from the top of its parent.
        layoutParams.topMargin = DensityUtil.dip2px(45f);
        mRecyclerViewContact.getSwipeToRefresh().setLayoutParams(layoutParams);
        mRecyclerViewContact.requestLayout();
        mAdapter.setOnRecyclerItemClickListener(this);
        mAdapter.setOnRecyclerItemLongClickListener(this);
        // The whole contact list comes back in one request, so paging is turned off.
        mRecyclerViewContact.disableLoadingMore();
    }

    @Override
    public ParamBuild payload() {
        // Builds the request only when a device is selected, sending the command name, the current
        // user id and the device id; with no device it returns null.
        return null != mDevice ? PosterUtil.getParamBuild()
                .add("cmd", "Contact.getAllUserList")
                .add("ownerUserId", UserManager.getUserId())
                .add("deviceId", mDevice.deviceId) : null;
    }

    @Override
    public void bindAdapterAndData(List<WatchContact> mDatas) {
        //在接口返回列表时，展示右上角按钮
        mTitleLayout.showRightBtn();
        // The list is rebuilt from scratch on each load.
        mWatchContactList.clear();
        if (null != mDatas) {
            // A non-admin keeps only rows that pass RoleUtils.isAuth. When the loop reaches the
            // row whose ownerUserId equals the device's ownerUserId, mDevice.role takes that row's
            // role; if the role is admin, the filtered rows are replaced by every row and the loop
            // stops. Example: rows A (auth), B (applicant), C (matching, admin) give A, then A, B,
            // C; if C is not an admin, only A and the auth rows remain.
            for (WatchContact item : mDatas) {
                if (RoleUtils.isAuth(item.role)) {
                    mWatchContactList.add(item);
                }
                if (null != mDevice && null != mDevice.ownerUserId && item.ownerUserId.equals(mDevice.ownerUserId)) {
                    if (null == mDevice.role || !mDevice.role.equals(item.role)) {
                        mDevice.role = item.role;
                    }
                    if (RoleUtils.isAdmin(item.role)) {
                        mWatchContactList.clear();
                        mWatchContactList.addAll(mDatas);
                        break;
                    }
                }
            }
        }
        // The adapter is given the list and redrawn, and the empty view is hidden even when the
        // filtered list is empty.
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
        //隐藏无数据页面
        mRecyclerViewContact.getEmptyView().setVisibility(View.GONE);
        mRecyclerViewContact.getRecyclerView().setVisibility(View.VISIBLE);
        // Stores the id of the last listed row under the per-device key and clears the new-contact
        // flag on DeviceManager.curDevice; neither happens when the list is empty or no device is
        // selected.
        if (mWatchContactList.size() > 0 && null != mDevice) {
            //记录最后一个联系人的 id
            UserProfileSPUtils.saveString(SPKEY_CONTACT_MAXID + mDevice.deviceId + "maxId", mWatchContactList.get(mWatchContactList.size() - 1).id);
            if (null != DeviceManager.curDevice) {
                DeviceManager.curDevice.mHasNewContact = false;
            }
        }
    }

    @Override
    public void rejectApplySucceed(WatchContact watchContact) {
        // The list may have reloaded since the tap, so the applicant's entry is found by its user.
        for (WatchContact item : mWatchContactList) {
            // Removes only the first row with the same user and breaks at once, since removing
            // from an ArrayList during a for-each and then continuing would throw
            // ConcurrentModificationException.
            if (watchContact.ownerUserId.equals(item.ownerUserId)) {
                mWatchContactList.remove(item);
                break;
            }
        }
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Type getApiResponseType() {
        // The anonymous TypeToken subclass keeps the full generic type
        // ApiResponse<ResList<WatchContact>> at runtime, so the list helper can parse the reply
        // into WatchContact rows.
        return new TypeToken<ApiResponse<ResList<WatchContact>>>() {
        }.getType();
    }

    @Override
    public void rejectApplyFailure(WatchContact watchContact) {
    }

    @Override
    public void acceptApplySucceed(WatchContact watchContact) {
        if (null != watchContact) {
            // The role is changed on the given object itself; the redraw shows it only when that
            // object is one of the rows in mWatchContactList.
            watchContact.role = RoleUtils.getAuthorizedUserRole();
            mAdapter.setItemDataList(mWatchContactList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void acceptApplyFailure(WatchContact watchContact) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either a plain success or an admin change reported by the launched screen reloads the
        // list from the server.
        if (RESULT_OK == resultCode) {
            mRecyclerListHelper.onRefresh();
        }
        if (RESULT_CODE_CHANGE_TO_ADMIN == resultCode) {
            mRecyclerListHelper.onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound and the event subscription removed, and mIsDestroy is set last so that
        // later presenter replies skip their UI work.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        mIsDestroy = true;
    }

    @Override
    public void onItemClick(final int position) {
        //点击申请项，弹出拒绝申请对话框
        if (mAdapter.getItemViewType(position) == 1) {
            // Taken now: the list may reload while the question is open.
            final WatchContact applicant = mWatchContactList.get(position);
            DialogHelper.showRejectApplyDialog(context, new DialogHelper.OnChooseListener() {
                @Override
                public void onChooseConfirm() {
                    if (null != mDevice) {
                        // A confirmed rejection goes to the presenter, whose reply arrives in
                        // rejectApplySucceed or rejectApplyFailure.
                        mPresenter.rejectApply(mDevice.deviceId, applicant);
                    }
                }

                @Override
                public void onChooseCancel() {

                }
            });
        } else {
            if (null == mDevice) {
                ToastUtil.shortToast(R.string.please_select_device);
                return;
            }
            WatchContact watchContact = mWatchContactList.get(position);
            // A non-admin may open only their own row; an admin may open any row.
            if (!RoleUtils.isAdmin(mDevice.role) && !watchContact.ownerUserId.equals(UserManager.getUserId())) {
                ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
                return;
            }
            Intent intent = new Intent(getApplicationContext(), ContactManagerActivity.class);
            intent.putExtra(ContactManagerActivity.EXTRA_KEY_CURRENT_TYPE, ContactManagerActivity.CONTACT_MANAGER_TYPE_CHANGE_INFO);
            intent.putExtra(ContactManagerActivity.EXTRA_KEY_WATCH_CONTACT, mWatchContactList.get(position));
            // The edit screen receives the tapped row and the whole current list.
            intent.putExtra(ContactManagerActivity.EXTRA_KEY_WATCH_CONTACT_LIST, mWatchContactList);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    public String getDeviceName() {
        // Returns an empty string when no device is selected.
        return null != mDevice ? mDevice.deviceNickname : "";
    }

    public void acceptApply(WatchContact watchContact) {
        // Ignored when the contact is null or no device is selected; the presenter reports back
        // through acceptApplySucceed or acceptApplyFailure.
        if (null != watchContact && null != mDevice) {
            mPresenter.acceptApply(mDevice.deviceId, watchContact);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        if (null == mDevice) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        // Long-press actions are offered only to the device admin, and the position is
        // range-checked against the list before the row is read.
        if (!RoleUtils.isAdmin(mDevice.role)) {
            return;
        }
        if (null != mWatchContactList && mWatchContactList.size() > position) {
            final WatchContact watchContact = mWatchContactList.get(position);
            // The dialog is told whether the row is the current user's own entry, and it receives
            // three listeners in order: pin to top, transfer admin, and delete.
            DialogHelper.showStickContactDialog(this, watchContact.ownerUserId.equals(UserManager.getUserId()), mWatchContactList.get(position).nickname, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //置顶
                    List<WatchContact> watchContacts = new ArrayList<WatchContact>(mWatchContactList);
                    while (watchContacts.contains(watchContact)) {
                        watchContacts.remove(watchContact);
                    }
                    watchContacts.add(0, watchContact);
                    mContactManagerPresenter.updateContact(mDevice.deviceId, watchContacts);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //管理员转换接口
                    DialogHelper.showContactHintDialog(WatchContactActivity.this, String.format(ResUtil.getString(R.string.change_to_admin_hint), watchContact.nickname), new DialogHelper.OnChooseListener() {
                        @Override
                        public void onChooseConfirm() {
                            if (null == mDevice) {
                                ToastUtil.shortToast(R.string.please_select_device);
                                return;
                            }
                            mContactManagerPresenter.changeToAdmin(mDevice.deviceId, watchContact);
                            // The loading dialog is closed by changeToAdminSucceed or
                            // changeToAdminFailure.
                            showLoadingDialog();
                        }

                        @Override
                        public void onChooseCancel() {

                        }
                    }, true, true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除
                    if (UserManager.getUserId().equals(watchContact.ownerUserId) && !RoleUtils.isAdmin(mDevice.role)) {
                        showDeleteContactDialog(ResUtil.getString(R.string.delete_self_hint), watchContact);
                    } else if (UserManager.getUserId().equals(watchContact.ownerUserId) && RoleUtils.isAdmin(mDevice.role)) {
                        showDeleteContactDialog(ResUtil.getString(R.string.delete_admin_hint), watchContact);
                    } else if (RoleUtils.isAdmin(mDevice.role)) {
                        showDeleteContactDialog(String.format(ResUtil.getString(R.string.delete_contact_hint), watchContact.nickname), watchContact);
                    } else {
                        ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
                    }
                }
            });
        }
    }

    public void showDeleteContactDialog(String content, final WatchContact watchContact) {
        DialogHelper.showContactHintDialog(WatchContactActivity.this,
                content,
                new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        if (null != watchContact) {
                            // The reply arrives in deleteSucceed or deleteFailure, and both close
                            // the loading dialog that is opened here.
                            mContactManagerPresenter.delete(mDevice.deviceId, watchContact);
                            showLoadingDialog();
                        }
                    }

                    @Override
                    public void onChooseCancel() {
                    }
                }, true, true);
    }

    @Override
    public void changeToAdminSucceed(WatchContact watchContact) {
        if (!mIsDestroy) {
            // Every admin row is demoted to authorized user and the chosen row is promoted.
            // Because the chosen row is the same object as its list entry, the list is updated
            // without a reload, and the current user's own device role becomes authorized user.
            for (WatchContact item :
                    mWatchContactList) {
                if (RoleUtils.isAdmin(item.role)) {
                    item.role = RoleUtils.getAuthorizedUserRole();
                }
            }
            watchContact.role = RoleUtils.getAdminRole();
            mDevice.role = RoleUtils.getAuthorizedUserRole();
            mAdapter.setItemDataList(mWatchContactList);
            mAdapter.notifyDataSetChanged();
            dismissDialog();
        }
    }

    @Override
    public void changeToAdminFailure(WatchContact watchContact) {
        if (!mIsDestroy) {
            dismissDialog();
        }
    }

    @Override
    public void addContactSucceed() {

    }

    @Override
    public void addContactFailure(boolean isInnerCode) {

    }

    @Override
    public void deleteSucceed(WatchContact watchContact) {
        if (!mIsDestroy) {
            // Deleting one's own entry removes the device locally, opens MainActivity and finishes
            // this screen; deleting anyone else removes that row, found by equals, and redraws the
            // list.
            if (UserManager.getUserId().equals(watchContact.ownerUserId)) {
                //跳转主界面
                if (null != mDevice) {
                    DeviceManager.delDevice(mDevice);
                }
                startActivity(MainActivity.class);
                finish();
            } else {
                mWatchContactList.remove(watchContact);
                mAdapter.setItemDataList(mWatchContactList);
                mAdapter.notifyDataSetChanged();
                dismissDialog();
            }
        }
    }

    @Override
    public void deleteFailure(WatchContact watchContact) {
        if (!mIsDestroy) {
            dismissDialog();
        }
    }

    @Override
    public void modifyContactInfoSucceed(String sign) {

    }

    @Override
    public void modifyContactInfoFailure() {

    }

    @Override
    public void updateContactFailure() {

    }

    @Override
    public void updateContactSucceed(List<WatchContact> watchContacts) {
        // Replaces the list with the order the server confirmed after a pin.
        mWatchContactList.clear();
        mWatchContactList.addAll(watchContacts);
        mAdapter.setItemDataList(mWatchContactList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread; the list reloads only
     * for events about this device that carry a non-empty message.
     */
    public void onEventMainThread(NewContactEvent newContactEvent){
        if(null != mDevice && newContactEvent.getDeviceId().equals(mDevice.deviceId)
                && !TextUtils.isEmpty(newContactEvent.getMessage())){
            mRecyclerListHelper.onRefresh();
        }
    }
}
