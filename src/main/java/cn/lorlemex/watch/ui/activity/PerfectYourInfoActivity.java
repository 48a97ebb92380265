/*
 * Screen where the user sets a nickname, an avatar and a phone number for a watch contact before
 * the device is added. A paging carousel shows default contacts, built by pairing a nickname
 * string array by index with themed avatar icons. Paging fills the nickname field, and typing in
 * the field is copied onto the centred page's title. Tapping the centred page opens the avatar
 * picker, whose cropped result comes back through onActivityResult. The title's finish button
 * checks the input and hands it to the presenter, which reports back through modifySucceed or
 * modifyFailure.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.ChangeAvatarHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.listener.BaseTextChangedListener;
import cn.lorlemex.watch.model.DefaultContactInfo;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.adapter.ModifyContactInfoAdapter;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseTitleActivity;
import cn.lorlemex.watch.ui.presenter.PerfectYourInfoPresenter;
import cn.lorlemex.watch.ui.view.IPerfectYourInfoView;
import cn.lorlemex.watch.ui.widget.CircleImageView;
import cn.lorlemex.watch.ui.widget.RecyclerViewPagerHelper;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善个人信息
 */

public class PerfectYourInfoActivity extends BaseTitleActivity implements IPerfectYourInfoView {

    /**
     * Intent extra keys: startActivity writes them and onCreate reads them.
     */
    private static final String EXTRA_KEY_DEVICE_ID = "deviceId";
    private static final String EXTRA_KEY_WATCH_CONTACT = "watchContact";

    @Bind(R.id.viewpager)
    RecyclerViewPager mViewpager;
    @Bind(R.id.tv_nickname)
    EditText mEtNickname;
    @Bind(R.id.et_phone)
    EditText mEtPhone;

    /**
     * Field initialisers run at construction, so the nickname array and themed avatar IDs are read
     * before onCreate.
     */
    private PerfectYourInfoPresenter mPerfectYourInfoPresenter = new PerfectYourInfoPresenter(this);
    private String[] mDefaultNicknameArray = ResUtil.getStringArray(R.array.default_nicknames);
    /**
     * Avatar resources paired by index with the default nicknames in initData. There are eleven
     * entries, so a nickname array longer than eleven would throw ArrayIndexOutOfBoundsException
     * there.
     */
    private int[] mDefaultAvatarIDArray = {ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandpa), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_grandma), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_dad), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_mom), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_boy), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_girl), ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.icon_avatar_custom)};
    private List<DefaultContactInfo> mDefaultContactInfoList = new ArrayList<>();
    private ModifyContactInfoAdapter mAdapter;
    private BaseTextChangedListener mTextChangedListener;
    private String mDeviceID;
    /**
     * Avatar sent on finish; null means the current page's default avatar is decoded at that
     * moment. A crop result sets it, and each page change resets it to that page's stored crop,
     * which is null unless one was saved.
     */
    private Bitmap mAvatarBitmap;
    private Device mDevice;

    /**
     * Does nothing when activity is null; watchContact travels as a Serializable extra and is read
     * back with getSerializableExtra.
     */
    public static void startActivity(Activity activity, String deviceId, Device watchContact) {
        if (activity != null) {
            Intent intent = new Intent(activity, PerfectYourInfoActivity.class);
            intent.putExtra(EXTRA_KEY_DEVICE_ID, deviceId);
            intent.putExtra(EXTRA_KEY_WATCH_CONTACT, watchContact);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_your_info);
        mDeviceID = getIntent().getStringExtra(EXTRA_KEY_DEVICE_ID);
        mDevice = (Device) getIntent().getSerializableExtra(EXTRA_KEY_WATCH_CONTACT);
        // Binding must come before initTitle and the calls after it, since they all use the bound
        // views.
        ButterKnife.bind(this);
        initTitle();
        new RecyclerViewPagerHelper(mViewpager, this);
        // initData builds the adapter that initView attaches, so this order matters. The listeners
        // come last, so the first nickname that initView sets is not copied into the pager by the
        // text listener.
        initData();
        initView();
        setListener();
    }

    private void initTitle() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.perfect_your_info_title));
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.finish));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String nickname = mEtNickname.getText().toString();
                final String simCard = mEtPhone.getText().toString();
                // Checks run in order, and the first failure shows a toast and stops: empty
                // nickname, nickname failing StringUtil.isChinese, empty number, number failing
                // StringUtil.isNumber, no device ID, no device extra.
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.shortToast(R.string.nickname_cannot_be_empty);
                } else if (!StringUtil.isChinese(nickname)) {
                    ToastUtil.shortToast(getString(R.string.not_chinese_hint));
                } else if (TextUtils.isEmpty(simCard)) {
                    ToastUtil.shortToast(R.string.input_sim_card_empty);
                } else if (!StringUtil.isNumber(simCard)) {
                    ToastUtil.shortToast(R.string.input_sim_card_format_error);
                } else if (TextUtils.isEmpty(mDeviceID)) {
                    ToastUtil.shortToast(R.string.please_select_device);
                } else if (mDevice == null) {
                    ToastUtil.shortToast(R.string.no_find_bind_info);
                    // A missing device extra sends the user to MainActivity instead of submitting.
                    startActivity(MainActivity.class);
                } else {
                    final String contactId;
                    // The device's id is used when it is non-empty; otherwise its contactId is
                    // sent.
                    if (!TextUtils.isEmpty(mDevice.id)) {
                        contactId = mDevice.id;
                    } else {
                        contactId = mDevice.contactId;
                    }
                    if (mAvatarBitmap == null) {
                        //选择默认头像
                        mAvatarBitmap = BitmapFactory.decodeResource(getResources(), mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mAvatarID);
                        // The submit and dialog are posted through AppApplication.runUiThread,
                        // with 500 as its second argument, rather than run here.
                        AppApplication.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPerfectYourInfoPresenter.modify(mDeviceID, contactId, nickname.trim(), simCard, mAvatarBitmap);
                                showFinishableDialog();
                            }
                        }, 500);
                    } else {
                        //选择自定义头像
                        mPerfectYourInfoPresenter.modify(mDeviceID, contactId, nickname, simCard.trim(), mAvatarBitmap);
                        showFinishableDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds one DefaultContactInfo per nickname, pairing index i of both arrays, then creates the
     * adapter over that list.
     */
    private void initData() {
        if (mDefaultNicknameArray != null) {
            for (int i = 0; i < mDefaultNicknameArray.length; i++) {
                DefaultContactInfo defaultContactInfo = new DefaultContactInfo(mDefaultNicknameArray[i], mDefaultAvatarIDArray[i]);
                mDefaultContactInfoList.add(defaultContactInfo);
            }
        }
        // An empty or null nickname array gives an empty list, and initView then throws.
        mAdapter = new ModifyContactInfoAdapter(mDefaultContactInfoList, mViewpager);
    }

    private void initView() {
        mViewpager.setAdapter(mAdapter);
        mEtPhone.setText(LocalAccountHelper.getLocalUsername());
        // Fills the nickname with the first entry's name and the phone field with the local
        // username; showPhoneNumber can replace the phone text later.
        mEtNickname.setText(mDefaultContactInfoList.get(0).mNickname);
        // With three or more entries, the pager scrolls to the second one; eleven entries, for
        // example, start centred on index 1.
        if (mDefaultContactInfoList.size() > 2) {
            mViewpager.smoothScrollToPosition(1);
        }
    }

    private void setListener() {
        // Registered before mTextChangedListener is built below; that field is read only when the
        // callback runs.
        mViewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                mAdapter.setCurrentPosition(newPosition);
                if (mDefaultContactInfoList != null && mDefaultContactInfoList.size() > newPosition) {
                    // The text listener is detached while the nickname is set in code, so this
                    // text is not copied back into the centred title, and is reattached
                    // afterwards.
                    mEtNickname.removeTextChangedListener(mTextChangedListener);
                    // The last entry clears the nickname instead of showing its default name.
                    if (newPosition == mDefaultNicknameArray.length - 1) {
                        mEtNickname.setText("");
                    } else {
                        mEtNickname.setText(mDefaultContactInfoList.get(newPosition).mNickname);
                    }
                    mEtNickname.addTextChangedListener(mTextChangedListener);
                    // Restores a crop that onActivityResult stored for this entry, or null, so
                    // that finish falls back to the default avatar.
                    mAvatarBitmap = mDefaultContactInfoList.get(newPosition).mBitmap;
                }
            }
        });
        mAdapter.setOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap on the centred item opens the avatar chooser. A tap on any other item
                // scrolls that item to the centre, but only while the pager allows scrolling.
                if (position == mViewpager.getCurrentPosition()) {
                    ChangeAvatarHelper.showPop(PerfectYourInfoActivity.this, mBaseRootView);
                } else {
                    if (mViewpager.isScrollable()) {
                        mViewpager.smoothScrollToPosition(position);
                    }
                }
            }
        });
        // Mirrors each nickname edit onto the centred page's title view.
        mTextChangedListener = new BaseTextChangedListener(10, mEtNickname) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // No centred page is laid out yet, e.g. while the screen is made again.
                if (getViewPagerCenterTv() != null) {
                    getViewPagerCenterTv().setText(mEtNickname.getText());
                }
            }
        };
        mEtNickname.addTextChangedListener(mTextChangedListener);
    }

    /**
     * Returns the centred page's title view, or null when that page has no laid-out view or the
     * cast fails. A null from findViewByPosition makes the chained call throw, and the catch
     * swallows it.
     */
    public TextView getViewPagerCenterTv() {
        TextView tv = null;
        try {
            tv = (TextView) mViewpager.getLayoutManager().findViewByPosition(mViewpager.getCurrentPosition()).findViewById(R.id.title);
        } catch (Exception e) {
        }
        return tv;
    }

    /**
     * Same lookup as getViewPagerCenterTv, but for the centred page's avatar view.
     */
    public CircleImageView getViewPagerCenterSd() {
        CircleImageView sd = null;
        try {
            sd = (CircleImageView) mViewpager.getLayoutManager().findViewByPosition(mViewpager.getCurrentPosition()).findViewById(R.id.sd_watch_avatar);
        } catch (Exception e) {
        }
        return sd;
    }

    /**
     * Same lookup as getViewPagerCenterTv, but for the centred page's flag image.
     */
    public ImageView getViewPagerCenterIvFlag() {
        ImageView iv = null;
        try {
            iv = (ImageView) mViewpager.getLayoutManager().findViewByPosition(mViewpager.getCurrentPosition()).findViewById(R.id.iv_flag);
        } catch (Exception e) {
        }
        return iv;
    }

    /**
     * Same as getViewPagerCenterIvFlag, but for any position; a position with no laid-out view
     * gives null.
     */
    public ImageView getViewPagerIvFlag(int position) {
        ImageView iv = null;
        try {
            iv = (ImageView) mViewpager.getLayoutManager().findViewByPosition(position).findViewById(R.id.iv_flag);
        } catch (Exception e) {
        }
        return iv;
    }

    @Override
    public void showPhoneNumber(String line1Number) {
        // A null or empty number clears the field; otherwise the field shows the given number.
        if (TextUtils.isEmpty(line1Number)) {
            mEtPhone.setText("");
        } else {
            mEtPhone.setText(line1Number);
        }
    }

    @Override
    public void modifySucceed(final Device device) {
        // Copies mDevicePhone from the device passed in at start onto the returned device before
        // it is stored.
        if (mDevice != null) {
            device.mDevicePhone = mDevice.mDevicePhone;
        }
        DeviceManager.addDevice(device);
        // Only when the config flag showed_add_guide is already true is show_add_guide set to
        // true; otherwise neither key is written.
        if (PreferenceManager.getInstance(getApplication(), "config").getSharedBoolean("showed_add_guide", false)) {
            PreferenceManager.getInstance(getApplication(), "config").putSharedBoolean("show_add_guide", true);
        }
        // Goes to MainActivity, then dismisses the dialog that showFinishableDialog opened.
        startActivity(MainActivity.class);
        dismissDialog();
    }

    @Override
    public void modifyFailure() {
        // Only the dialog is closed; the screen and its input stay as they are.
        dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result goes to ChangeAvatarHelper with 126 and 126 passed in, and the
        // callback receives the cropped bitmap.
        ChangeAvatarHelper.onActivityResult(this, 126, 126, requestCode, resultCode, data, new ChangeAvatarHelper.OnCROPResultCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                // A null bitmap leaves the current avatar unchanged.
                if (bitmap != null) {
                    mAvatarBitmap = bitmap;
                    if (getViewPagerCenterSd() != null) {
                        getViewPagerCenterSd().setImageBitmap(bitmap);
                    }
                    // Save the crop on the entry so that paging away and back restores it, as the
                    // page-change listener reads it.
                    if (mViewpager.getCurrentPosition() >= 0 && mViewpager.getCurrentPosition() < mDefaultContactInfoList.size()) {
                        mDefaultContactInfoList.get(mViewpager.getCurrentPosition()).mBitmap = mAvatarBitmap;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the three bound view fields through the view binder's unbind.
        ButterKnife.unbind(this);
    }
}
