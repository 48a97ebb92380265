/*
 * Represents one day cell of a calendar grid. setData stores the millisecond instant, derives
 * seconds and a yyyyMMdd string, and records whether the day is in the shown month. The date
 * getters and checks read that string, so setData must run first; before it, most return empty or
 * false, but isAfterToday throws on the null string.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.watch.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CalendarItem extends BaseData {
    public long mTime;
    public long mTimeInMills;//毫秒时间
    public String showDate;//yyyyMMdd的形式
    public boolean isThisMonth;//是否属于当前月

    public void setData(long timeInMills, boolean isThisMonth) {
        this.mTimeInMills = timeInMills;
        this.mTime = DateUtil.millis2s(timeInMills);
        Date date = new Date(mTimeInMills);
        // The fixed eight-digit form makes string order match date order and lets the getters
        // slice year, month and day by position.
        this.showDate = DateUtil.format(date, "yyyyMMdd");
        this.isThisMonth = isThisMonth;
    }

    public long getTimeInMills() {
        return mTimeInMills;
    }

    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTimeInMills);
        return calendar;
    }

    public String getYear() {
        if (!TextUtils.isEmpty(showDate) && showDate.length() == 8) {
            return showDate.substring(0,4);
        }
        return "";
    }

    public String getMonth() {
        if (!TextUtils.isEmpty(showDate) && showDate.length() == 8) {
            return  showDate.substring(4, 6);
        }
        return "";
    }

    public String getDay() {
        if (!TextUtils.isEmpty(showDate) && showDate.length() == 8) {
            return  showDate.substring(6);
        }
        return "";
    }

    public boolean isFirstDayInYear() {
        return !TextUtils.isEmpty(showDate) && showDate.endsWith("0101");
    }

    /**
     * Looks only at the last two digits, so 1 January also counts; getIndicatorDateParent tests
     * the year case first so that day shows the year.
     */
    public boolean isFirstDayInMonth() {
        return !TextUtils.isEmpty(showDate) && showDate.endsWith("01");
    }

    public boolean isAfterToday() {
        //找到今天的日期
        long todayInMills = System.currentTimeMillis();
        Date todayInDate = new Date(todayInMills);
        String todayShowDay = DateUtil.format(todayInDate, "yyyyMMdd");
        // Plain string comparison is enough since both sides are fixed-width yyyyMMdd; today
        // itself gives false.
        return showDate.compareTo(todayShowDay) > 0 ? true : false;
    }

    public boolean isCurDay() {
        return !TextUtils.isEmpty(showDate) && DateUtil.format(new Date(), "yyyyMMdd").equals(showDate);
    }

    public boolean isSameDay(Calendar calendar1) {
        return calendar1 != null && !TextUtils.isEmpty(showDate) && DateUtil.format(calendar1.getTime(), "yyyyMMdd").equals(showDate);
    }

    public String getIndicatorDateParent() {
        // Returns the year on the first day of a year, the month digits plus 月 on the first of any
        // other month, and an empty string on all other days.
        return TextUtils.isEmpty(showDate) ? "" : isFirstDayInYear() ? getYear() : isFirstDayInMonth() ? getMonth() + "月" : "";
    }
}
