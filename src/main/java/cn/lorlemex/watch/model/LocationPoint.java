/*
 * Holds one sampled watch position and turns its raw fields into display values: stay duration,
 * sample-time label, safe-zone wording, battery icon and locate-method precision. sampleTime and
 * residenceTime are in seconds and are multiplied by 1000 before any time math. getLat, getLon,
 * equals and hashCode all read gLat/gLon, so points with the same g coordinates are equal whatever
 * their other fields hold. When inGuard is empty, getHistoryInGuardStr looks up the device's safe
 * zones through DeviceManager.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class LocationPoint extends BaseData {
    /**
     * These constants are matched against type in getLocatePrecisionStr; their constant
     * initializers let them serve as switch case labels.
     */
    private final String TYPE_LOCATE_WIFI = "wifi";
    private final String TYPE_LOCATE_GPS = "gps";
    private final String TYPE_LOCATE_GSM = "gsm";

    private double lon;
    private double lat;
    public String deviceId;
    public String inGuard;
    public long sampleTime;
    public long residenceTime;//停留时长，以秒为单位
    public int battery;//为手表电量百分比
    private double gLat;
    private double gLon;
    public String type;
    public String showDate;
    private String desc;//展示的名称

    /**
     * LEVEL_NUM matches the five LEVEL_STAY_TIME values, which getStayScaleLevel picks by index 0
     * to 4.
     */
    public static int LEVEL_NUM = 5;
    public static double LEVEL_STAY_TIME_1 = 0.6;
    public static double LEVEL_STAY_TIME_2 = 0.8;
    public static double LEVEL_STAY_TIME_3 = 1.0;
    public static double LEVEL_STAY_TIME_4 = 1.2;
    public static double LEVEL_STAY_TIME_5 = 1.4;

    public double getLat() {
        return gLat;
    }

    public double getLon() {
        return gLon;
    }

    public String getDesc() {
        // A null or empty desc falls back to "无名路" (unnamed road).
        return TextUtils.isEmpty(desc) ? "无名路" : desc;
    }

    public boolean isInGuard() {
        // Any non-empty inGuard text counts as inside; getHistoryInGuardStr shows that text as a
        // place name.
        return !TextUtils.isEmpty(inGuard);
    }

    public String getStayTime() {
        // Seconds become milliseconds in a long. The int thresholds below, up to 86,400,000 for a
        // day, still fit in int.
        long time = residenceTime * 1000;
        if (time >= 24 * 60 * 60 * 1000) {//24小时
            return "停留一天";
        } else if (time >= 60 * 60 * 1000) {//1小时
            int hour = (int) (time / (60 * 60 * 1000));
            int minute = (int) (time - hour * (60 * 60 * 1000)) / (60 * 1000);
            return "停留" + hour + "小时" + minute + "分钟";
        } else if (time > 3 * 60 * 1000) {//3分钟
            int minute = (int) (time / (60 * 1000));
            return "停留" + minute + "分钟";
        } else {
            return "未停留";
        }
    }

    public long getSampleTimeInMills() {
        return sampleTime * 1000;
    }

    public String getSampleTimeInMillsStr() {
        // A zero or negative sampleTime has no label.
        if (sampleTime <= 0) return "";
        long time = getSampleTimeInMills();
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        final Calendar today = Calendar.getInstance();
        if (DateUtil.isSameDay(date, today)) {
            return DateUtil.format(time, "HH:mm");
        }

        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on January 1 this yields
        // December 31 of the prior year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (DateUtil.isSameDay(yesterday, date)) {
            return DateUtil.format(time, "昨天 HH:mm");
        }
        return DateUtil.format(time, "MM月dd日 HH:mm");
    }

    /**
     * 获取个等级对应的缩放比例
     *
     * @param level
     * @return
     */
    public static double getStayScaleLevel(int level) {
        // Any level outside 0 to 4, such as -1 or 5, keeps the default 1.0. Level 3, for example,
        // gives 1.2.
        double scale = LEVEL_STAY_TIME_3;
        switch (level) {
            case 0:
                scale = LEVEL_STAY_TIME_1;
                break;
            case 1:
                scale = LEVEL_STAY_TIME_2;
                break;
            case 2:
                scale = LEVEL_STAY_TIME_3;
                break;
            case 3:
                scale = LEVEL_STAY_TIME_4;
                break;
            case 4:
                scale = LEVEL_STAY_TIME_5;
                break;
        }
        return scale;
    }


    public String getHistoryInGuardStr() {
        // The lookup only runs when inGuard is empty and deviceId is set. With the list, no zones
        // gives "在", exactly one gives "不在" plus its name, and two or more give "在路上(非安全区)". A
        // null list, or a non-empty inGuard, reaches the final "在…附近" text.
        if (TextUtils.isEmpty(inGuard) && !TextUtils.isEmpty(deviceId)) {
            List<SafeGuard> result = DeviceManager.getSafeGuardListByDeviceId(deviceId, false);
            if (result != null) {
                int size = result.size();
                if (size == 0) {
                    return "在";
                } else if (size == 1) {
                    SafeGuard guard = result.get(0);
                    return "不在" + guard.name;
                } else {
                    return "在路上(非安全区)";
                }
            }
        }
        return "在" + inGuard + "附近";
    }

    public int getBatteryLevelBgResId() {
        // Ranges: up to 25 is danger, 26 to 50 is middle, 51 to 75 is three, and above 75 is full.
        // For example, battery 60 selects icon_photobox_three.
        if (battery <= 25) {
            return R.mipmap.icon_photobox_danger;
        } else if (battery <= 50) {
            return R.mipmap.icon_photobox_middle;
        } else if (battery <= 75) {
            return R.mipmap.icon_photobox_three;
        } else {
            return R.mipmap.icon_photobox_full;
        }
    }

    /**
     * 获取位置定位的精度
     *
     * @return
     */
    public String getLocatePrecisionStr() {
        // A String switch matches case-sensitively, so "GPS" or any unknown type returns "" just
        // as a null or empty type does.
        if (TextUtils.isEmpty(type)) return "";
        switch (type) {
            case TYPE_LOCATE_WIFI:
                return "WIFI定位  精度100米";
            case TYPE_LOCATE_GPS:
                return "GPS定位  精度10米";
            case TYPE_LOCATE_GSM:
                return "基站定位  精度100~1000米";
        }
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        // Only the exact same class can be equal; subclass instances compare false. Coordinates
        // are compared with == on gLat/gLon.
        if (obj.getClass() != getClass()) return false;
        LocationPoint point = (LocationPoint) obj;
        return point.getLat() == gLat && point.getLon() == gLon;
    }

    @Override
    public int hashCode() {
        // The hash is built from the same two fields equals compares, so equal points hash alike.
        return 31 * Double.valueOf(gLat).hashCode() + Double.valueOf(gLon).hashCode();
    }
}
