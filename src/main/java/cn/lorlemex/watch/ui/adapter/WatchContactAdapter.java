/*
 * Binds a list of WatchContact items into two row layouts: rows whose role RoleUtils reports as
 * unauthorized use the applicant layout, and all other rows use the regular contact layout with an
 * admin badge. getItemViewType picks the type, getItemViewLayoutId maps it to a layout, and
 * createViewHolder wraps each inflated row in WatchContactHolder for showData to fill. Tapping
 * accept on a row counts the authorized contacts in the shared list. It refuses with a toast at
 * ten or more; otherwise it passes the row's contact to the owning activity's acceptApply.
 */
package cn.lorlemex.watch.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.model.WatchContact;
import cn.lorlemex.watch.ui.activity.WatchContactActivity;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.RoleUtils;
import cn.lorlemex.watch.util.ToastUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class WatchContactAdapter extends BaseRecyclerAdapter<WatchContact> {

    /**
     * Owning screen; supplies the device name for applicant text and receives accepted
     * applications.
     */
    private WatchContactActivity mActivity;


    public WatchContactAdapter(List dataList, WatchContactActivity activity) {
        super(dataList);
        this.mActivity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 means applicant and 0 means regular contact. getItemViewLayoutId and showData
        // both branch on these same two values.
        return RoleUtils.isUnauthorizedUser(mItemDataList.get(position).role) ? 1 : 0;
    }

    @Override
    public void showData(BaseViewHolder holder, int position) {
        WatchContact contact = mItemDataList.get(position);

        WatchContactHolder watchContactHolder = (WatchContactHolder) holder;

        // Both branches set an image, so a recycled row never keeps the previous contact's
        // portrait; an empty headImage gets the transparent drawable.
        if (!TextUtils.isEmpty(contact.headImage)) {
            watchContactHolder.mSdContactPortrait.setImageURI(Uri.parse(PosterUtil.genImageUrl(contact.headImage)));
        } else {
            watchContactHolder.mSdContactPortrait.setImageURI(ResUtil.getMipmapUri(R.drawable.transparent));
        }

        // Regular rows only: INVISIBLE rather than GONE keeps the badge's space, so the row layout
        // does not shift between admins and others.
        if (getItemViewType(position) == 0) {
            if (RoleUtils.isAdmin(contact.role)) {
                watchContactHolder.mTvAdmin.setVisibility(View.VISIBLE);
            } else {
                watchContactHolder.mTvAdmin.setVisibility(View.INVISIBLE);
            }
        } else {
            // findViewById returns null when the inflated layout lacks tv_content, so this guard
            // keeps the applicant branch from crashing on such a layout.
            if (watchContactHolder.mTvContent != null) {
                watchContactHolder.mTvContent.setText(String.format(ResUtil.getString(R.string.apply_hint), mActivity.getDeviceName()));
            }
        }


        watchContactHolder.mTvMobile.setText(contact.phone);

        // The null check on the user id avoids a NullPointerException when no user is stored. The
        // "me" suffix is appended only to the current user's own entry.
        if (UserManager.getUserId() != null && UserManager.getUserId().equals(contact.ownerUserId)) {
            watchContactHolder.mTvNickname.setText(contact.nickname + ResUtil.getString(R.string.me));
        } else {
            watchContactHolder.mTvNickname.setText(contact.nickname);
        }
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        int resId;
        // Any type other than 1, including 0, falls to the regular contact layout.
        switch (viewType) {
            case 1:
                resId = R.layout.item_watch_contact_applicant;
                break;
            default:
                resId = R.layout.item_watch_contact;
        }
        return resId;
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new WatchContactHolder(view);
    }


    public class WatchContactHolder extends BaseViewHolder implements View.OnClickListener {

        /**
         * Views are looked up by id in whichever layout was inflated; any id missing from that
         * layout leaves its field null.
         */
        SimpleDraweeView mSdContactPortrait;
        TextView mTvNickname;
        TextView mTvAdmin;
        TextView mTvMobile;
        TextView mTvAccept;
        TextView mTvContent;

        public WatchContactHolder(View itemView) {
            super(itemView);
            mSdContactPortrait = (SimpleDraweeView) itemView.findViewById(R.id.sd_contact_portrait);
            mTvNickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            mTvAdmin = (TextView) itemView.findViewById(R.id.tv_admin);
            mTvMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            mTvAccept = (TextView) itemView.findViewById(R.id.tv_accept);
            mTvContent = (TextView) itemView.findViewById(R.id.tv_content);

            // The click listener is attached only when the inflated layout contains tv_accept, so
            // rows without that view never reach onClick.
            if (mTvAccept != null) {
                mTvAccept.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Counts authorized contacts across the whole adapter list, not only the visible rows.
            // For example, with ten authorized entries and two applicants, authNum is 10 and the
            // accept is refused.
            int authNum = 0;
            for (WatchContact contact : mItemDataList) {
                if (RoleUtils.isAuth(contact.role)) {
                    authNum++;
                }
            }

            if (authNum >= 10) {
                ToastUtil.shortToast(ResUtil.getString(R.string.add_contact_out_size));
            } else {
                // Passes the item at this holder's position to the activity, which performs the
                // acceptance.
                mActivity.acceptApply(mItemDataList.get(position));
            }
        }
    }
}
