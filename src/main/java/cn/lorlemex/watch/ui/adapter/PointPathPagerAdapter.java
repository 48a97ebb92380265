/*
 * Builds one ViewPager page per location point of a day. Each page shows a title built from the
 * point's sample time, the device name and its guard text, plus the point's description and stay
 * time. Replacing the data through the setters does not refresh any page by itself. Because
 * getItemPosition returns POSITION_NONE, any change notification rebuilds all pages.
 */
package cn.lorlemex.watch.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.LocationPoint;
import cn.lorlemex.watch.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class PointPathPagerAdapter extends PagerAdapter {
    private Context mContext;
    private String deviceName;
    private int belongDayInt;
    private List<LocationPoint> locationPointList;
    /**
     * These fields hold the views of the page built last. Each instantiateItem call overwrites
     * them, so they need not refer to the page on screen.
     */
    private TextView mTVTitleBriefRecord;
    private TextView mTVDetailsLocation;
    private TextView mTVStayTime;

    public PointPathPagerAdapter(Context context, String deviceName, int belongDayInt, List<LocationPoint> locationPointList) {
        mContext = context;
        this.deviceName = deviceName;
        this.belongDayInt = belongDayInt;
        this.locationPointList = locationPointList;

    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = View.inflate(mContext, R.layout.item_point_history_path_vp, null);
        mTVTitleBriefRecord = (TextView) root.findViewById(R.id.tv_title_brief_record);
        mTVDetailsLocation = (TextView) root.findViewById(R.id.tv_details_location);
        mTVStayTime = (TextView) root.findViewById(R.id.tv_stay_time);

        LocationPoint locationPoint = locationPointList.get(position);
        // Day offset counted from January 1 of DateUtil.START_YEAR, where month 0 is January. For
        // example, an offset of 31 lands on February 1.
        Calendar calendar = Calendar.getInstance();
        calendar.set(DateUtil.START_YEAR,0,1);
        calendar.add(Calendar.DAY_OF_YEAR,belongDayInt);
        // The format string receives three arguments in order: the formatted sample time, the
        // device name and the guard text.
        mTVTitleBriefRecord.setText(
                String.format(mContext.getResources().getString(R.string.xliff_title_location_home),
                DateUtil.format(locationPoint.getSampleTimeInMills(), "MM月dd日 HH:mm"),
                deviceName,
                locationPoint.getHistoryInGuardStr()));
        mTVDetailsLocation.setText(locationPoint.getDesc());
        mTVStayTime.setText(locationPoint.getStayTime());

        // The page is added to the container and returned as its own key, which isViewFromObject
        // checks by identity.
        container.addView(root);

        return root;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return locationPointList == null ? 0 : locationPointList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages shown for another day's points are rebuilt, not kept.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as the key.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }


    public void setBelongDayInt(int belongDayInt) {
        this.belongDayInt = belongDayInt;
    }

    public int getBelongDayInt() {
        return belongDayInt;
    }

    public void setLocationPointList(List<LocationPoint> locationPointList) {
        this.locationPointList = locationPointList;
    }

    public List<LocationPoint> getLocationPointList() {
        return locationPointList;
    }
}
