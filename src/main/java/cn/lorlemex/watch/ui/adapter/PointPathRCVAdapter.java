/*
 * Lists a day's location points ordered by stay time, longest first, and numbered from 1. Each row
 * shows the description colored by guard status, plus the sample time and stay time.
 * setItemDataList keeps the caller's list in its given order and shows a sorted copy.
 * transformIndex maps a clicked row in that copy back to its index in the caller's list, matching
 * by id.
 */
package cn.lorlemex.watch.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.ui.base.BaseRecyclerAdapter;
import cn.lorlemex.watch.ui.base.BaseViewHolder;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PointPathRCVAdapter extends BaseRecyclerAdapter<LocationPoint> {
    /**
     * The caller's list in its original order; mItemDataList is the sorted copy that is shown.
     */
    private List<LocationPoint> locationPointList;


    public PointPathRCVAdapter(List<LocationPoint> locationPointList) {
        // Goes through the overriding setItemDataList, so the first list is sorted too.
        setItemDataList(locationPointList);
    }


    @Override
    protected int getItemViewLayoutId(int viewType) {
        return R.layout.item_point_history_point_rcv;
    }

    @Override
    public void showData(BaseViewHolder viewHolder, int position) {
        // The row number follows the sorted order, not the original one. sampleTime is in seconds
        // and is multiplied by 1000 for TimeUtils.
        LocationPoint locationPoint = mItemDataList.get(position);
        ((PointPathViewHolder) viewHolder).mTVNumber.setText(String.valueOf(position + 1));
        ((PointPathViewHolder) viewHolder).mTVPosition.setText(locationPoint.getDesc());
        ((PointPathViewHolder) viewHolder).mTVPosition.setTextColor(ResUtil.getColor(locationPoint.isInGuard() ? R.color.color_9CD20A : R.color.color_333333));
        ((PointPathViewHolder) viewHolder).mTVStayTime.setText(TimeUtils.getTimeByLong(locationPoint.sampleTime * 1000L) + "  " + locationPoint.getStayTime());
    }

    @Override
    public BaseViewHolder createViewHolder(View view, int viewType) {
        return new PointPathViewHolder(view);
    }


    @Override
    public void setItemDataList(List dataList) {
        this.locationPointList = dataList;
        mItemDataList = this.locationPointList;
        // A null list is stored as is. Otherwise a copy is sorted, so the caller's list keeps its
        // order.
        if (this.locationPointList != null) {
            //copy list to itemdata
            mItemDataList = new ArrayList<LocationPoint>(locationPointList);
            if (this.locationPointList.size() > 0) {
                //需要排序,根据停留时长大小顺序排序
                Collections.sort(mItemDataList, new ComparatorLocationPoint());
            }
        }
    }

    class ComparatorLocationPoint implements Comparator<LocationPoint> {

        @Override
        public int compare(LocationPoint lhs, LocationPoint rhs) {
            // Descending by residenceTime: a point with 300 comes before one with 120, since 120 -
            // 300 is negative.
            return (int) (rhs.residenceTime - lhs.residenceTime);
        }
    }


    public int transformIndex(int clickPosition) {
        // Returns -1 when either list is null, the position is out of range, or no point has the
        // same id.
        if (mItemDataList == null || locationPointList == null)
            return -1;
        if (mItemDataList.size() > clickPosition && locationPointList.size() > clickPosition) {
            LocationPoint selectedLocationPoint = mItemDataList.get(clickPosition);
            for (int index = 0; index < locationPointList.size(); index++) {
                // Matched by id, not by reference, and the first equal id wins.
                if (locationPointList.get(index).id.equals(selectedLocationPoint.id)) {
                    return index;
                }
            }
        }
        return -1;
    }

    class PointPathViewHolder extends BaseViewHolder {
        @Bind(R.id.tv_number)
        TextView mTVNumber;
        @Bind(R.id.tv_position)
        TextView mTVPosition;
        @Bind(R.id.tv_stay_time)
        TextView mTVStayTime;

        public PointPathViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
