/*
 * Shows function entries as draggable rows that can be reordered and deleted in edit mode.
 * setFuncList hands in a list, and the adapter copies it; all display, moves and deletes work on
 * that copy and set flags that callers read through hasEdited, isNeedRecovered, isNeedUpdateServer
 * and getEditedFuncList. Deleting a safeguard entry asks for confirmation and then a server
 * request, and the entry leaves the list only once that succeeds. Other entries are removed at
 * once. For each safeguard entry, binding compares the guard state with the value stored for the
 * user and device, and it plays a bounce when the entry newly enters guard.
 */
package cn.lorlemex.watch.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.BaseApiListener;
import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.UserManager;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.LogUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.UserProfileSPUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.LinkedList;
import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder>
        implements DraggableItemAdapter<FunctionAdapter.FunctionViewHolder> {
    /**
     * List as passed to setFuncList; the adapter shows and edits only the copy below.
     */
    private List<Function> mFuncList;
    /**
     * Working copy that every position, item id and drag refers to.
     */
    private List<Function> mFuncListClone;
    /**
     * Set while a safeguard delete dialog or request is pending, so a second click starts nothing;
     * cleared on cancel, success, server error or failure.
     */
    private boolean isDeleting;
    private boolean needRecovered;// 是否需要回退使用记录到服务器
    private boolean needUpdateServer;// 是否有上传数据到服务器
    private boolean hasEdited;//是否有过调整
    private boolean isEditing;
    private Animation shakeAnim;
    private BaseRecyclerAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener;
    private Activity mActivity;
    /**
     * Cache key of the last safeguard delete request, empty until one is sent; onPause cancels by
     * it.
     */
    private String delSafeGuardParamTag;
    private Animation scaleAnimation;

    public FunctionAdapter(Activity activity) {
        // Ids come from each Function's drag key, so a row keeps its id while it moves during a
        // drag.
        setHasStableIds(true);
        mActivity = activity;
        delSafeGuardParamTag = "";
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_function, parent, false);
        return new FunctionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FunctionViewHolder holder, final int position) {
        // The position is stored on the container; the clicks below read the holder's current
        // adapter position instead, which follows the row when it is dragged elsewhere.
        holder.mContainer.setTag(Integer.valueOf(position));
        // Only the first five positions show the circle background, e.g. position 4 shows it and
        // position 5 does not.
        if (position < 5) {
            holder.mIVCircleBg.setVisibility(View.VISIBLE);
        } else {
            holder.mIVCircleBg.setVisibility(View.INVISIBLE);
        }
        // setFuncList must have run, but with a null copy getItemCount is 0 and no row is bound.
        Function function = mFuncListClone.get(position);
        holder.mTVNameFunc.setText(function.displayName);
        holder.mIVFunc.setImageResource(function.getResId());
        holder.mTVDesc1.setText(function.mDesc1);
        holder.mTVDesc2.setText(function.mDesc2);

        // The listener is replaced on each bind and reads the adapter position at click time, so a
        // moved row deletes its current entry.
        holder.mIVDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelClicked(holder.getAdapterPosition());
            }
        });

        // In edit mode only non-system entries show the delete button, and all rows shake with one
        // shared animation loaded on first use.
        if (isEditing) {
            holder.mIVDel.setVisibility(!function.isSysFunc() ? View.VISIBLE : View.INVISIBLE);
            if (shakeAnim == null) {
                shakeAnim = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
            }
            holder.mContainer.startAnimation(shakeAnim);
        } else {
            holder.mIVDel.setVisibility(View.INVISIBLE);
            holder.mContainer.clearAnimation();
        }
        // The red dot is reset first so a recycled row does not keep it; only the contacts and
        // flow entries may turn it on again.
        holder.mIVRedDot.setVisibility(View.INVISIBLE);
        if ("lianxiren".equals(function.type)) {//联系人
            holder.mIVRedDot.setVisibility((DeviceManager.curDevice != null && DeviceManager.curDevice.mHasNewContact)
                    ? View.VISIBLE : View.INVISIBLE);
        }
        if ("shoubiaoshezhi".equals(function.type)) {//流量
            holder.mIVRedDot.setVisibility((DeviceManager.curDevice != null && UserProfileSPUtils.costFlowHasNew(DeviceManager.curDevice.deviceId))
                    ? View.VISIBLE : View.INVISIBLE);
        }

        holder.mIVFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerItemClickListener != null) {
                    onRecyclerItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

        if (UserManager.isLogin() && DeviceManager.curDevice != null) {
            // Icons are dimmed to alpha 66 of 255 while the current device is unauthorized.
            holder.mIVFunc.setAlpha(DeviceManager.isCurDeviceUnauthorized() ? 66 : 255);
            // 监测是否开启了守护设置
            if (Function.isSafeGuard(function)) {
                PreferenceManager sgPref = getSafeguardPrefManager(UserManager.getUserId());
                // Key joins device id and safeguard name inside a per-user preference file, so
                // each user and device keeps its own stored state.
                String key = DeviceManager.curDevice.deviceId + "_" + function.getSafeguardName();
                boolean lastIsInGuard = sgPref.getSharedBoolean(key, false);
                boolean nowIsInGuard = Function.isInGuard(function);
                // Only a change from the stored state acts: stored false and now true stores true
                // and bounces the icon, while the next bind sees both true and does nothing.
                if (lastIsInGuard != nowIsInGuard) {
                    sgPref.putSharedBoolean(key, nowIsInGuard);
                    if (nowIsInGuard && holder.mIVFunc != null) {
                        if (scaleAnimation == null) {
                            // Scales to 1.2 around the icon center over 500ms, then repeats three
                            // times reversing, and does not keep the scaled size.
                            scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(500);
                            scaleAnimation.setInterpolator(new BounceInterpolator());
                            scaleAnimation.setRepeatMode(Animation.REVERSE);
                            scaleAnimation.setRepeatCount(3);
                            scaleAnimation.setFillAfter(false);
                        }
                        holder.mIVFunc.startAnimation(scaleAnimation);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFuncListClone == null ? 0 : mFuncListClone.size();
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position itself, logging an error, when the position is outside the
        // copy.
        long id = position;

        if (mFuncListClone != null && position >= 0 && position < getItemCount()) {
            id = mFuncListClone.get(position).getDragKey();
        } else {
            LogUtil.e("FunctionAdapter#getItemId:IndexOutOfBoundsException");
        }
        return id;
    }

    public static class FunctionViewHolder extends AbstractDraggableItemViewHolder {
        View mContainer;
        ImageView mIVCircleBg;
        ImageView mIVFunc;
        TextView mTVNameFunc;
        TextView mTVDesc1;
        TextView mTVDesc2;
        ImageView mIVDel;
        ImageView mIVRedDot;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mIVCircleBg = (ImageView) itemView.findViewById(R.id.iv_bg_circle);
            mIVFunc = (ImageView) itemView.findViewById(R.id.iv_func);
            mTVDesc1 = (TextView) itemView.findViewById(R.id.tv_desc1);
            mTVDesc2 = (TextView) itemView.findViewById(R.id.tv_desc2);
            mIVDel = (ImageView) itemView.findViewById(R.id.iv_del);
            mTVNameFunc = (TextView) itemView.findViewById(R.id.tv_name_func);
            mIVRedDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
        }
    }

    ////  DraggableItemAdapter
    @Override
    public boolean onCheckCanStartDrag(FunctionViewHolder holder, int position, int x, int y) {
        // Any row may start a drag from any touch point.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(FunctionViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Same position needs no move or notification.
        if (fromPosition == toPosition) {
            return;
        }

        // The copy is changed before notifying so the moved row binds to its new entry.
        moveItem(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);// >notifyItemMoved 动画
    }
    ////  DraggableItemAdapter

    private void onDelClicked(final int position) {
        // Positions past the end of the copy are ignored.
        if (mFuncListClone.size() > position) {
            final Function function = mFuncListClone.get(position);
            // A safeguard entry stays in the list until the server confirms the delete.
            if (Function.isSafeGuard(function)) {//删除守护选项，需要网络回调
                if (!isDeleting) {
                    isDeleting = true;
                    DialogHelper.showChooseHintDialog(mActivity,
                            String.format(mActivity.getString(R.string.xliff_del_safeguard), function.getSafeguardName()),
                            new DialogHelper.OnChooseListener() {
                                @Override
                                public void onChooseConfirm() {
                                    ParamBuild param = PosterUtil.getParamBuild()
                                            .add("cmd", "SafeGuard.mdelete")
                                            .add("ids", function.getSafeguardId());
                                    // Kept so onPause can cancel this request if the screen pauses
                                    // first.
                                    delSafeGuardParamTag = param.getCacheKey();
                                    BaseApi.requestApi(param, new BaseApiListener<Object>() {
                                        @Override
                                        public void onResponseSuccess(ApiRequest<Object> request, ApiResponse<Object> responseData) {
                                            isDeleting = false;
                                            hasEdited = true;
                                            // The server has already applied this delete; the
                                            // pending-upload flag stays as earlier local edits set it.
                                            mFuncListClone.remove(function);//真正删除
                                            // Also drops the safeguard from DeviceManager's
                                            // records for the current device.
                                            DeviceManager.delSafeguard(DeviceManager.curDevice.deviceId,
                                                    function.getSafeguardId(), function.getSafeguardCategory());
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onResponseError(ApiRequest<Object> request, ApiResponse<Object> responseData) {
                                            // On a server error the entry stays and only the busy
                                            // flag is cleared.
                                            isDeleting = false;
                                        }

                                        @Override
                                        public void onError(ApiRequest<Object> request, String errMsg) {
                                            isDeleting = false;
                                        }
                                    });
                                }

                                @Override
                                public void onChooseCancel() {
                                    isDeleting = false;
                                }
                            },
                            false, false);
                }
            } else {//删除快捷选项，直接删除
                // A quick entry is removed only locally; the flags tell the caller the order must
                // be sent to the server and the usage record rolled back.
                needRecovered = true;
                hasEdited = true;
                needUpdateServer = true;
                mFuncListClone.remove(position);//真正删除
                notifyDataSetChanged();
            }
        }
    }

    private void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Remove then insert: [A,B,C,D] moving 0 to 2 gives [B,C,D] and then [B,C,A,D].
        Function removeFunc = mFuncListClone.remove(fromPosition);
        mFuncListClone.add(toPosition, removeFunc);

        needRecovered = true;
        hasEdited = true;
        needUpdateServer = true;
    }

    /**
     * The LinkedList copy leaves the given list untouched by edits, and all flags reset; no notify
     * is sent here, so the caller must refresh.
     */
    public void setFuncList(List<Function> funcList) {
        mFuncList = funcList;
        mFuncListClone = new LinkedList<>(mFuncList);
        needRecovered = false;
        hasEdited = false;
        needUpdateServer = false;
    }

    /**
     * Rows change only when they are bound again, so the caller must notify after switching.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public boolean hasEdited() {
        return hasEdited;
    }

    public boolean isNeedRecovered() {
        return needRecovered;
    }

    public boolean isNeedUpdateServer() {
        return needUpdateServer;
    }

    /**
     * Null when nothing was moved or deleted since the last setFuncList, otherwise the working
     * copy itself.
     */
    public List<Function> getEditedFuncList() {
        return hasEdited ? mFuncListClone : null;
    }


    public void setOnRecyclerItemClickListener(BaseRecyclerAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.onRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * Returns null for an index past the end or when no list is set.
     */
    public Function getFunctionByIndex(int index) {
        return mFuncListClone != null && mFuncListClone.size() > index ? mFuncListClone.get(index) : null;
    }

    /**
     * One preference file per user, named by the user id plus "_safeguard".
     */
    private static PreferenceManager getSafeguardPrefManager(String userId) {
        return PreferenceManager.getInstance(AppApplication.getInstance(), userId + "_safeguard");
    }

    /**
     * Cancels only the latest delete request, and nothing if none was sent.
     */
    public void onPause() {
        if (!TextUtils.isEmpty(delSafeGuardParamTag)) {
            BaseApi.cancel(delSafeGuardParamTag);
        }
    }
}
