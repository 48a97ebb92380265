/*
 * Screen for adding a contact to the current watch device, or for editing an existing contact,
 * chosen by an intent extra. onCreate runs initData, initView and setListener in that order.
 * initData reads the extras and builds the pager pages. In add mode there is one page per default
 * nickname and avatar pair; in change mode there is a single page for the edited contact. initView
 * sets the mode's title and buttons, and setListener attaches the pager, avatar-click and text
 * listeners. Typing, a cropped avatar from onActivityResult and the current page feed shared
 * fields such as mAvatarBitmap, which the save actions pass to the presenter, and results come
 * back through the IContactManagerView callbacks below.
 */
package cn.lorlemex.watch.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.ChangeAvatarHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.listener.BaseTextChangedListener;
import cn.lorlemex.watch.listener.NumberTextChangedListener;
import cn.lorlemex.watch.model.DefaultContactInfo;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.model.WatchContact;
import cn.lorlemex.watch.ui.adapter.ModifyContactInfoAdapter;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.presenter.ContactManagerPresenter;
import cn.lorlemex.watch.ui.view.IContactManagerView;
import cn.lorlemex.watch.ui.widget.CircleImageView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.RecyclerViewPagerHelper;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人管理
 */
public class ContactManagerActivity extends BaseTitleActivity implements IContactManagerView {
    public static final String EXTRA_KEY_CURRENT_TYPE = "key_current_type";//当前页面类型
    public static final String EXTRA_KEY_DEVICE_ID = "deviceID";//当前设备，执行接口用的DeviceID
    public static final String EXTRA_KEY_WATCH_CONTACT = "contact";//被编辑的联系人
    public static final String EXTRA_KEY_WATCH_CONTACT_LIST = "contactList";//当前设备，待检测重复的联系人列表
    /**
     * 添加联系人
     */
    public final static int CONTACT_MANAGER_TYPE_ADD = 10001;
    /**
     * 修改联系人信息
     */
    public final static int CONTACT_MANAGER_TYPE_CHANGE_INFO = 10002;
    @Bind(R.id.tv_confirm)
    TextView mTvConfirm;
    @Bind(R.id.tv_delete_contact)
    TextView mTvDeleteContact;
    @Bind(R.id.tv_add_contact_hint)
    TextView mTvAddContactHint;
    @Bind(R.id.viewpager)
    RecyclerViewPager mViewpager;
    @Bind(R.id.tv_nickname)
    EditText mEtNickname;
    @Bind(R.id.et_phone)
    EditText mEtPhone;
    private Device mDevice;//当前选择的设备，所有操作都是针对这个设备
    /**
     * Read from the intent in initData and defaults to add mode; a value other than the two type
     * constants makes initView's switch do nothing.
     */
    private int mCurrentType;
    private ModifyContactInfoAdapter mAdapter;
    /**
     * Nickname watcher created in setListener and kept in a field so OnPageChanged can detach it
     * while it sets the nickname from code.
     */
    private BaseTextChangedListener mTextChangedListener;
    //待修改的联系人
    private WatchContact mModifyingWatchContact;
    /**
     * Avatar to send. It holds a cropped picture from onActivityResult, or a page's remembered
     * bitmap after a page change, or a default avatar decoded just before saving; null means none
     * has been chosen yet.
     */
    private Bitmap mAvatarBitmap;
    /**
     * initData pairs nickname i with mDefaultAvatarIDArray[i], so the avatar array needs at least
     * as many entries as this resource array.
     */
    private String[] mDefaultNicknameArray = ResUtil.getStringArray(R.array.default_nicknames);
    private int[] mDefaultAvatarIDArray = new int[]{
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad),//爸爸
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom),//妈妈
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa),//爷爷
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma),//奶奶
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa),//外公
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma),//外婆
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad),//叔叔
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom),//阿姨
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy),//男孩
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_girl),//女孩
            ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_custom)//自定义
    };
    /**
     * Pages of the pager in order. The page listener, the crop callback and the save actions all
     * index it by the pager's current position.
     */
    private List<DefaultContactInfo> mDefaultContactInfoList = new ArrayList<>();
    /**
     * P层操作对象
     */
    private ContactManagerPresenter mPresenter = new ContactManagerPresenter(this);
    //待检测重复的联系人列表
    private ArrayList<WatchContact> mAddedWatchContactList = new ArrayList<>();
    //是否销毁
    private boolean isDestroy;

    /**
     * Binding has to come first because initData already uses mViewpager and mEtPhone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contact_manager);
        ButterKnife.bind(this);

        initData();
        initView();
        setListener();
    }

    private void initData() {
        mDevice = DeviceManager.curDevice;
        mCurrentType = this.getIntent().getIntExtra(EXTRA_KEY_CURRENT_TYPE,
                CONTACT_MANAGER_TYPE_ADD);
        mModifyingWatchContact = (WatchContact) this.getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT);
        // Null when the caller passed no list; the duplicate-phone check in toChangeInfoView then
        // skips itself.
        mAddedWatchContactList = (ArrayList<WatchContact>) getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT_LIST);
        // Builds one page per default nickname, paired with the avatar at the same index.
        if (mDefaultNicknameArray != null) {
            for (int i = 0; i < mDefaultNicknameArray.length; i++) {
                DefaultContactInfo defaultContactInfo = new DefaultContactInfo(mDefaultNicknameArray[i], mDefaultAvatarIDArray[i]);
                mDefaultContactInfoList.add(defaultContactInfo);
            }
        }
        // Change mode needs the contact extra, because its nickname and headImage are read here.
        // The default pages are dropped so the pager shows only this contact, with headImage kept
        // in mSign and isDefault set false.
        if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
            mDefaultContactInfoList.clear();
            //只有一个成员,默认图片信息为自定义
            DefaultContactInfo defaultContactInfo =
                    new DefaultContactInfo(mModifyingWatchContact.nickname, -1);
            defaultContactInfo.mSign = mModifyingWatchContact.headImage;
            defaultContactInfo.isDefault = false;
            mDefaultContactInfoList.add(defaultContactInfo);
        } else {
            mViewpager.smoothScrollToPosition(1);//默认滑到第二个角色
        }
        mAdapter = new ModifyContactInfoAdapter(mDefaultContactInfoList, mViewpager);
        if (mModifyingWatchContact != null) {
            // This runs before setListener adds the phone watcher, so filling in the old number
            // does not trigger checkModifiable.
            mEtPhone.setText(mModifyingWatchContact.phone);
        }
        mEtPhone.addTextChangedListener(new NumberTextChangedListener(mEtPhone) {
        });
    }

    /**
     * Must run after initData, which fills mDefaultContactInfoList and creates the mAdapter used
     * here.
     */
    private void initView() {
        switch (mCurrentType) {
            case CONTACT_MANAGER_TYPE_ADD://添加联系人
                toAddContactView();
                break;
            case CONTACT_MANAGER_TYPE_CHANGE_INFO://修改联系人资料
                toChangeInfoView();
                break;
            default:
                break;
        }
        new RecyclerViewPagerHelper(mViewpager, this);
        mViewpager.setAdapter(mAdapter);
        // The nickname watcher is attached later in setListener, so this setText does not lock the
        // pager or enable the finish button.
        mEtNickname.setText(mDefaultContactInfoList.get(0).mNickname);
        mEtNickname.clearFocus();
        mEtPhone.clearFocus();
    }

    private void setListener() {
        //页面滑动的监听
        mViewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Keeps out positions beyond the page list before it is indexed below.
                if (mDefaultContactInfoList == null || mDefaultContactInfoList.size() <= newPosition) {
                    return;
                }
                // Detaching the watcher stops this setText from counting as typing. Typing would
                // lock the pager and enable the finish button.
                mEtNickname.removeTextChangedListener(mTextChangedListener);
                // For example, with 11 default nicknames only page 10 matches length - 1.
                if (newPosition == mDefaultNicknameArray.length - 1) {
                    //修改”自定义“编辑框默认为空
                    mEtNickname.setText("");
                } else {
                    mEtNickname.setText(mDefaultContactInfoList.get(newPosition).mNickname);
                }
                mEtNickname.addTextChangedListener(mTextChangedListener);

                //该页已设置过自定义头像则沿用
                if (mDefaultContactInfoList.get(newPosition).mBitmap != null) {
                    mAvatarBitmap = mDefaultContactInfoList.get(newPosition).mBitmap;
                } else {
                    mAvatarBitmap = null;
                }
                // Same rule as checkModifiable but without the phone comparison. Finish stays
                // disabled only when the nickname equals the original and this page has no avatar
                // bitmap.
                if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
                    //没有作出修改就不能保存
                    if (mModifyingWatchContact != null && !TextUtils.isEmpty(mModifyingWatchContact.nickname)
                            && mModifyingWatchContact.nickname.equals(mEtNickname.getText().toString())) {
                        if (mAvatarBitmap == null) {
                            mTitleLayout.getRightArea().setEnabled(false);
                            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
                        } else {
                            mTitleLayout.getRightArea().setEnabled(true);
                            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                        }
                    } else {
                        mTitleLayout.getRightArea().setEnabled(true);
                        mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                    }


                }
            }
        });
        //图片点击的监听
        mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the centred item opens the avatar picker popup, whose picture comes back
                // through onActivityResult. Tapping a side item scrolls to it unless typing has
                // locked the pager.
                if (position == mViewpager.getCurrentPosition()) {
                    //中间的CircleImageView被点击
                    ChangeAvatarHelper.showPop(ContactManagerActivity.this, mBaseRootView);
                } else {
                    if (mViewpager.isScrollable()) {
                        //输入昵称后不能切换
                        mViewpager.smoothScrollToPosition(position);
                    }
                }
            }
        });
        // Every edit locks the pager so the role cannot change under a typed name, and the centred
        // page's title mirrors the field.
        mTextChangedListener = new BaseTextChangedListener(10, mEtNickname) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewpager.setScrollable(false);
                //修改输入，一定可做修改
                mTitleLayout.getRightArea().setEnabled(true);
                mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                super.onTextChanged(s, start, before, count);
                // Needs the centred item's view to be laid out; see getViewPagerCenterTv.
                getViewPagerCenterTv().setText(mEtNickname.getText());
                // Runs last and can disable finish again, for example when the text is typed back
                // to the original nickname while the phone is unchanged and no avatar was picked.
                checkModifiable();
            }
        };
        mEtNickname.addTextChangedListener(mTextChangedListener);
        //增加电话号码输入监听
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkModifiable();
            }
        });
    }

    /**
     * 修改模式检查是否有修改
     */
    private void checkModifiable() {
        // Only change mode controls the finish button; in add mode this method changes nothing.
        if (mCurrentType == CONTACT_MANAGER_TYPE_CHANGE_INFO) {
            //没有作出修改就不能保存
            if (mModifyingWatchContact != null && !TextUtils.isEmpty(mModifyingWatchContact.nickname)
                    && mModifyingWatchContact.nickname.equals(mEtNickname.getText().toString())
                    && !TextUtils.isEmpty(mModifyingWatchContact.phone)
                    && mModifyingWatchContact.phone.equals(mEtPhone.getText().toString())) {
                // Example: editing a contact with nickname A and phone 123. Fields reading A and
                // 123 with no picked avatar disable finish; changing either field or picking an
                // avatar enables it.
                if (mAvatarBitmap == null) {
                    mTitleLayout.getRightArea().setEnabled(false);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
                } else {
                    mTitleLayout.getRightArea().setEnabled(true);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                }
            } else {
                mTitleLayout.getRightArea().setEnabled(true);
                mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
            }
        }
    }

    /**
     * 进入添加联系人页面
     */
    private void toAddContactView() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_contact));
        //添加联系人
        mTvDeleteContact.setVisibility(View.GONE);
        mTvAddContactHint.setVisibility(View.GONE);
        mEtPhone.setHint(ResUtil.getString(R.string.input_phone));
    }

    /**
     * 进入修改联系人信息页面
     */
    private void toChangeInfoView() {
        // In change mode the confirm view becomes the change-to-admin action, which onClick's else
        // branch handles.
        mTvConfirm.setText(R.string.change_to_admin);
        mTvAddContactHint.setVisibility(View.GONE);
        // In change mode the title's right button is the save action.
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                // Validation runs first, and isFormatError shows its own toast when it fails.
                final String nickName = mEtNickname.getText().toString();
                String phone = mEtPhone.getText().toString();
                if (isFormatError(nickName, phone)) {
                    return;
                }
                // Rejects a phone already used by another contact of the device, but keeping the
                // edited contact's own phone is allowed. Example: known phones 111 and 222,
                // editing the contact with 111. Entering 111 passes; entering 222 shows the repeat
                // toast.
                if (mAddedWatchContactList != null) {
                    for (WatchContact watchContact : mAddedWatchContactList) {
                        if (mEtPhone.getText().toString().equals(watchContact.phone)) {
                            if (mModifyingWatchContact == null || !mEtPhone.getText().toString().equals(mModifyingWatchContact.phone)) {
                                //已添加过的联系人
                                ToastUtil.shortToast(R.string.add_contact_failure_repeat);
                                return;
                            }
                        }
                    }
                }
                // In change mode the only page has isDefault set false in initData. So when no
                // avatar was cropped, the else branch passes a null bitmap to modify.
                final DefaultContactInfo defaultContactInfo = mDefaultContactInfoList.get(mViewpager.getCurrentPosition());
                if (mAvatarBitmap == null) {
                    if (defaultContactInfo.isDefault) {
                        // A default page's avatar resource is decoded into mAvatarBitmap, and the
                        // modify call is then handed to AppApplication.runUiThread with 500
                        // instead of being made directly.
                        mAvatarBitmap = BitmapFactory.decodeResource(getResources(),
                                defaultContactInfo.mAvatarID);
                        AppApplication.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The runnable reads the text fields when it runs, not when finish
                                // was tapped.
                                mPresenter.modify(mDevice.deviceId, mModifyingWatchContact.id, mEtNickname.getText().toString().trim(), mEtPhone.getText().toString().trim(),
                                        mAvatarBitmap);
                            }
                        }, 500);
                    } else {
                        mPresenter.modify(mDevice.deviceId, mModifyingWatchContact.id, mEtNickname.getText().toString().trim(), mEtPhone.getText().toString().trim(),
                                mAvatarBitmap);
                    }
                } else {
                    mPresenter.modify(mDevice.deviceId, mModifyingWatchContact.id, mEtNickname.getText().toString().trim(), mEtPhone.getText().toString().trim(),
                            mAvatarBitmap);
                }
            }
        });

        // Without an edited contact, the title and finish-button setup below are skipped.
        if (mModifyingWatchContact != null) {

            // For the logged-in user's own entry, the change-to-admin action is hidden and the
            // delete view's top margin becomes 30 dp.
            if (UserManager.getUserId().equals(mModifyingWatchContact.ownerUserId)) {
                //去掉按钮 把按钮之间的布局调小
                mTvConfirm.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) mTvDeleteContact.getLayoutParams()).setMargins(0, DensityUtil.dip2px(30), 0, 0);
                //修改联系人  自己
                mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info),
                        ResUtil.getString(R.string.me1)));
            } else {
                mTvConfirm.setVisibility(View.VISIBLE);
                // The title uses the nickname, or else the phone; if both are empty the title is
                // left as it was.
                if (!TextUtils.isEmpty(mModifyingWatchContact.nickname)) {
                    //修改联系人 nickname
                    mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info), mModifyingWatchContact.nickname));
                } else if (!TextUtils.isEmpty(mModifyingWatchContact.phone)) {
                    //修改联系人 phone
                    mTitleLayout.setTitleTxt(String.format(ResUtil.getString(R.string.change_contact_info), mModifyingWatchContact.phone));
                }

            }
            //没有作出修改就不能保存
            mTitleLayout.getRightArea().setEnabled(false);
            // The phone and nickname watchers, the page listener and the crop callback enable it
            // again once something differs.
            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
        }

    }

    /**
     * Handles the confirm and delete views, told apart by id; the view binder sends both clicks
     * here.
     */
    @OnClick({R.id.tv_confirm, R.id.tv_delete_contact})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm://添加联系人或切换成管理员
            {
                final String nickName = mEtNickname.getText().toString();
                final String phone = mEtPhone.getText().toString();
                // isFormatError also rejects a missing device, so mDevice is non-null in this
                // branch.
                if (mCurrentType == CONTACT_MANAGER_TYPE_ADD) {
                    if (isFormatError(nickName, phone)) {
                        return;
                    }
                    if (mAvatarBitmap == null) {
                        // With no cropped picture, the current page's default avatar resource is
                        // decoded and sent through runUiThread with 500, as in the change-mode
                        // save.
                        mAvatarBitmap = BitmapFactory.decodeResource(getResources(),
                                mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mAvatarID);
                        AppApplication.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPresenter.addContact(mDevice.deviceId, nickName.trim(), phone.trim(),
                                        mAvatarBitmap);
                            }
                        }, 500);
                    } else {
                        mPresenter.addContact(mDevice.deviceId, nickName.trim(), phone.trim(),
                                mAvatarBitmap);
                    }
                } else {
                    // Change mode asks for confirmation before making the edited contact the
                    // device admin, and checks the device again once confirmed.
                    DialogHelper.showContactHintDialog(
                            this,
                            String.format(ResUtil.getString(R.string.change_to_admin_hint),
                                    mModifyingWatchContact.nickname),
                            new DialogHelper.OnChooseListener() {
                                @Override
                                public void onChooseConfirm() {
                                    if (mDevice == null) {
                                        ToastUtil.shortToast(R.string.please_select_device);
                                        return;
                                    }

                                    mPresenter.changeToAdmin(mDevice.deviceId, mModifyingWatchContact);
                                }

                                @Override
                                public void onChooseCancel() {

                                }
                            }, true, true);
                }
                break;
            }
            case R.id.tv_delete_contact://删除联系人
            {
                // Checks run in order: device, then contact, then login. Each one stops with its
                // own toast.
                if (mDevice == null) {
                    ToastUtil.shortToast(R.string.please_select_device);
                    return;
                }
                if (mModifyingWatchContact == null) {
                    //找不到联系人
                    ToastUtil.shortToast(R.string.no_find_contact_info);
                    return;
                }
                if (!UserManager.isLogin()) {
                    ToastUtil.shortToast(R.string.please_login);
                    return;
                }
                // Four outcomes. Own entry as non-admin, own entry as admin, and another's entry
                // as admin each open the confirm dialog with a different text. Another's entry as
                // non-admin is refused with a toast.
                if (UserManager.getUserId().equals(mModifyingWatchContact.ownerUserId)
                        && !RoleUtils.isAdmin(mDevice.role)) {
                    //删除自己  不是管理员
                    showDeleteContactDialog(ResUtil.getString(R.string.delete_self_hint));
                } else if (UserManager.getUserId().equals(mModifyingWatchContact.ownerUserId)
                        && RoleUtils.isAdmin(mDevice.role)) {
                    //删除自己  是管理员
                    showDeleteContactDialog(ResUtil.getString(R.string.delete_admin_hint));
                } else if (RoleUtils.isAdmin(mDevice.role)) {
                    //删除他人 并且 是管理员
                    showDeleteContactDialog(String.format(ResUtil.getString(R.string.delete_contact_hint),
                            mModifyingWatchContact.nickname));
                } else {
                    //此时是不可修改别人的信息
                    ToastUtil.shortToast(R.string.modify_contact_no_admin_hint);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 判断当前联系人的信息是否格式错误
     */
    private boolean isFormatError(String nickName, String phone) {
        // Checks run in order and stop at the first failure with its toast: device selected,
        // nickname not empty, nickname passes StringUtil.isChinese, phone not empty, phone passes
        // StringUtil.isNumber. Returns false only when all of them pass.
        if (mDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return true;
        }
        if (TextUtils.isEmpty(nickName)) {
            //昵称不能为空
            ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
            return true;
        } else if (!StringUtil.isChinese(nickName)) {
            ToastUtil.shortToast(getString(R.string.not_chinese_hint));
            return true;
        } else if (TextUtils.isEmpty(phone)) {
            //请输入正确的SIM卡号
            ToastUtil.shortToast(R.string.input_sim_card_empty);
            return true;
        } else if (!StringUtil.isNumber(phone)) {
            //SIM卡号格式为数字
            ToastUtil.shortToast(R.string.input_sim_card_format_error);
            return true;
        }
        return false;
    }

    /**
     * 点击删除联系人，弹框确认
     *
     * @param content 弹框
     */
    public void showDeleteContactDialog(String content) {
        // Confirming deletes the edited contact through the presenter, and cancelling does
        // nothing. The delete branch of onClick has already checked mDevice for null.
        DialogHelper.showContactHintDialog(this, content,
                new DialogHelper.OnChooseListener() {
                    @Override
                    public void onChooseConfirm() {
                        if (mModifyingWatchContact != null) {
                            mPresenter.delete(mDevice.deviceId, mModifyingWatchContact);
                        }
                    }

                    @Override
                    public void onChooseCancel() {
                    }
                }, true, true);
    }

    @Override
    public void changeToAdminSucceed(WatchContact result) {
        // Changes the in-memory device role to RoleUtils' authorized-user role, then returns
        // RESULT_CODE_CHANGE_TO_ADMIN to the caller.
        mDevice.role = RoleUtils.getAuthorizedUserRole();
        setResult(WatchContactActivity.RESULT_CODE_CHANGE_TO_ADMIN);
        finish();
    }

    @Override
    public void changeToAdminFailure(WatchContact result) {

    }

    @Override
    public void addContactSucceed() {
        if (isDestroy) {
            return;
        }
        // The dialog shows the entered phone and the device nickname. RESULT_OK and finish wait
        // until the user confirms it.
        DialogHelper.showTextAndConfirmDialog(
                this,
                String.format(ResUtil.getString(R.string.tv_add_contact_hint), mEtPhone.getText().toString(), mDevice.deviceNickname),
                new DialogHelper.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    @Override
    public void addContactFailure(boolean isRepeat) {
        //只在号码重复时提示
        if (!isDestroy && isRepeat) {
            ToastUtil.shortToast(ResUtil.getString(R.string.add_contact_failure_repeat));
        }
    }

    @Override
    public void updateContactSucceed(List<WatchContact> contact) {

    }

    @Override
    public void updateContactFailure() {

    }

    @Override
    public void deleteSucceed(WatchContact result) {
        // Deleting the logged-in user's own entry also removes the current device from
        // DeviceManager and opens MainActivity. Deleting another entry returns RESULT_OK and
        // closes this screen.
        if (UserManager.getUserId().equals(result.ownerUserId)) {
            DeviceManager.delDevice(DeviceManager.curDevice);
        }
        if (UserManager.getUserId().equals(result.ownerUserId)) {
            startActivity(MainActivity.class);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void deleteFailure(WatchContact result) {
    }

    @Override
    public void modifyContactInfoSucceed(String sign) {
        // If anything in the try throws, the trace is printed and the screen stays open, because
        // setResult and finish are also inside the try.
        try {
            // A non-empty sign replaces the device's headImage only when the edited contact is the
            // logged-in user.
            if (!TextUtils.isEmpty(sign)) {
                if (UserManager.getUserId().equals(mModifyingWatchContact.ownerUserId)) {
                    mDevice.headImage = sign;
                }
            }
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void modifyContactInfoFailure() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 获取中间的TextView
     */
    public TextView getViewPagerCenterTv() {
        // Finds the current page's item view through the layout manager. That view must be laid
        // out, because findViewByPosition gives null for positions that have no view.
        return (TextView) mViewpager.getLayoutManager().findViewByPosition(
                mViewpager.getCurrentPosition()).findViewById(R.id.title);
    }

    /**
     * 获取中间的CircleImageView
     */
    public CircleImageView getViewPagerCenterSd() {
        // Same lookup as getViewPagerCenterTv, but returns the avatar view.
        return (CircleImageView) mViewpager.getLayoutManager().findViewByPosition(
                mViewpager.getCurrentPosition()).findViewById(R.id.sd_watch_avatar);
    }

    /**
     * 在选择头像活动后设置图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChangeAvatarHelper handles the picker result and passes the final bitmap to the
        // callback.
        ChangeAvatarHelper.onActivityResult(this, 126, 126,
                requestCode, resultCode, data, new ChangeAvatarHelper.OnCROPResultCallback() {
                    @Override
                    public void callback(Bitmap bitmap) {
                        // A non-null bitmap enables finish and becomes mAvatarBitmap. It is also
                        // stored on the current page so that OnPageChanged restores it when the
                        // user returns to that page.
                        if (bitmap != null) {
                            mTitleLayout.getRightArea().setEnabled(true);
                            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                            mAvatarBitmap = bitmap;
                            if (mViewpager.getCurrentPosition() >= 0 && mViewpager.getCurrentPosition() < mDefaultContactInfoList.size()) {
                                mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mBitmap = bitmap;
                            }
                            if (getViewPagerCenterSd() != null) {
                                getViewPagerCenterSd().setImageBitmap(bitmap);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbind sets the six bound view fields back to null through the view binder.
        ButterKnife.unbind(this);
        // Late presenter callbacks check this flag before touching views or showing toasts.
        isDestroy = true;
    }
}
