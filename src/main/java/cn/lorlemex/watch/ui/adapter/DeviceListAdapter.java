/*
 * Fills the rows of the device switching list, each showing a device's portrait and nickname. The
 * base adapter creates each row as a DeviceListViewHolder, whose fields ButterKnife fills.
 * showData then draws the Device at that position from the base adapter's list. The row of the
 * current device gets a highlight border, and every other row gets the plain one.
 */
package cn.lorlemex.watch.ui.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.DensityUtil;
import cn.lorlemex.watch.util.PosterUtil;
import cn.lorlemex.watch.util.ResUtil;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 切换家人列表适配器
 *
 */
public class DeviceListAdapter extends BaseRecyclerAdapter<Device> {
    private String deviceId;

    /**
     * The given list is stored as is, not copied, so later changes to it appear once the adapter
     * is notified.
     */
    public DeviceListAdapter(List<Device> deviceModelList) {
        mItemDataList = deviceModelList;
    }

    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_device;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        Device model = mItemDataList.get(position);
        // A null entry is skipped, so its row is left as it was when bound before.
        if (model != null) {
            ((DeviceListViewHolder) viewHolder).sdDevicePortrait.setImageURI(TextUtils.isEmpty(model.deviceHeadImage) ?
                    ResUtil.getMipmapUri(ThemeHelper.getMipmapByDefaultMipmap(R.mipmap.device_portrait_def)) :
                    Uri.parse(PosterUtil.genImageUrl(model.deviceHeadImage, DensityUtil.dip2px(74), DensityUtil.dip2px(74))));
            // The rounding params are taken from the hierarchy, changed, then set back, and
            // setting them back applies the new border.
            GenericDraweeHierarchy genericDraweeHierarchy = ((DeviceListViewHolder) viewHolder).sdDevicePortrait.getHierarchy();
            RoundingParams rp = genericDraweeHierarchy.getRoundingParams();
            int borderColor = Color.parseColor("#E4FF99");
            // A row counts as selected when its device id matches the current device; with no
            // current device the first row counts as selected instead, so position 0 is
            // highlighted and the rest are not.
            if ((position == 0 && DeviceManager.curDevice == null)
                    || (DeviceManager.curDevice != null && !TextUtils.isEmpty(model.deviceId) && model.deviceId.equals(DeviceManager.curDevice.deviceId))) {//选中的正方形边框颜色
                borderColor = Color.parseColor("#00DBFC");
            }
            // The border is 2dp wide, converted to pixels, in either color.
            rp.setBorder(borderColor, DensityUtil.dip2px(2));
            genericDraweeHierarchy.setRoundingParams(rp);
            ((DeviceListViewHolder) viewHolder).mTVDeviceName
                    .setText(TextUtils.isEmpty(model.deviceNickname) ? "" : model.deviceNickname);
        }
    }

    @Override
    public BaseViewHolder createViewHolder(View itemView, int viewType) {
        return new DeviceListViewHolder(itemView);
    }

    /**
     * Inner holder whose two view fields ButterKnife fills in its constructor through the
     * generated binder.
     */
    class DeviceListViewHolder extends BaseViewHolder {

        @Bind(R.id.sd_device_portrait)
        SimpleDraweeView sdDevicePortrait;
        @Bind(R.id.tv_device_name)
        TextView mTVDeviceName;

        public DeviceListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

}
