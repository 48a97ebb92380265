/*
 * Shows contact entries as pages of a RecyclerViewPager, each with a nickname and an avatar. The
 * avatar comes from the first source available: an in-memory bitmap, a bundled resource for
 * default entries, or an image that BitmapUtils loads from a URL built from the sign. If none
 * applies, a transparent image is used. mCurrentPosition is only stored and returned here, for
 * callers to use.
 */
package cn.lorlemex.watch.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.DefaultContactInfo;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.ui.widget.CircleImageView;
import cn.lorlemex.watch.util.PosterUtil;

import com.lidroid.xutils.BitmapUtils;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import java.util.List;

public class ModifyContactInfoAdapter extends BaseRecyclerAdapter<DefaultContactInfo> {

    /**
     * Created once from the application instance and shared by all rows.
     */
    private final BitmapUtils mBitmapUtils;
    private int mCurrentPosition = 0;
    private RecyclerViewPager mRecyclerViewPager;

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public ModifyContactInfoAdapter(List dataList, RecyclerViewPager recyclerViewPager) {
        super(dataList);
        mRecyclerViewPager = recyclerViewPager;
        mBitmapUtils = new BitmapUtils(AppApplication.getInstance());
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_persional_info;
    }


    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        ModifyContactInfoHolder modifyContactInforHolder = (ModifyContactInfoHolder) viewHolder;

        modifyContactInforHolder.title.setText(mItemDataList.get(position).mNickname);
        // A placeholder is set first, so a recycled view does not show the previous entry's avatar
        // while a URL loads.
        modifyContactInforHolder.mSdWatchAvatar.setImageResource(R.drawable.base_color);

        if (mItemDataList.get(position).mBitmap != null) {
            modifyContactInforHolder.mSdWatchAvatar.setImageBitmap(mItemDataList.get(position).mBitmap);
        } else {
            // Default entries carry mAvatarID as a drawable resource id.
            if (mItemDataList.get(position).isDefault) {
                modifyContactInforHolder.mSdWatchAvatar.setImageResource(mItemDataList.get(position).mAvatarID);
            } else {
                // An empty or null sign gives no URL to build, so the transparent image is shown
                // instead.
                if (!TextUtils.isEmpty(mItemDataList.get(position).mSign)) {
                    mBitmapUtils.display(modifyContactInforHolder.mSdWatchAvatar, PosterUtil.genImageUrl(mItemDataList.get(position).mSign));
                } else {
                    modifyContactInforHolder.mSdWatchAvatar.setImageResource(R.drawable.transparent);
                }
            }
        }
        // The flag is visible only when the list holds exactly one item; otherwise it is hidden
        // again, as the layout starts it.
        if (getItemCount() == 1 && position == 0) {
            modifyContactInforHolder.mIvFlag.setVisibility(View.VISIBLE);
        } else {
            modifyContactInforHolder.mIvFlag.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new ModifyContactInfoHolder(view);
    }

    public class ModifyContactInfoHolder extends BaseViewHolder {
        public final TextView title;
        public final CircleImageView mSdWatchAvatar;
        public ImageView mIvFlag;

        public ModifyContactInfoHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            mSdWatchAvatar = (CircleImageView) view.findViewById(R.id.sd_watch_avatar);
            mIvFlag = (ImageView) view.findViewById(R.id.iv_flag);
        }

    }
}
