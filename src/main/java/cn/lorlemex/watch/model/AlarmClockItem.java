/*
 * Holds one alarm entry whose time, open flag and week are marked for Gson serialization, and
 * defines equality by repeat mode. Both items need the same isRepeat and week; repeating alarms
 * then need identical time strings, while one-off alarms need only the same hour and minute when
 * their epoch-second times are read in the default time zone.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import cn.lorlemex.netapi.model.BaseData;

import com.google.gson.annotations.Expose;

import java.util.Calendar;

public class AlarmClockItem extends BaseData {

    @Expose(serialize = true)
    public String time;
    @Expose(serialize = true)
    public String isOpen;

    public String showText;
    public int isRepeat;
    @Expose(serialize = true)
    public String week;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AlarmClockItem item = (AlarmClockItem) obj;

        if (isRepeat != item.isRepeat) return false;
        if (week != null ? !week.equals(item.week) : item.week != null) return false;
        // Days are ignored here, so one-off alarms at 60 and 86460 seconds, exactly one day apart,
        // compare equal.
        if (isRepeat == 0) {
            //不重复时只对比时、分
            if (TextUtils.isEmpty(time))
                return false;
            else {
                try {
                    long newCompareTime = Long.valueOf(time) * 1000;
                    long oldCompareTime = Long.valueOf(item.time) * 1000;
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(oldCompareTime);
                    int oldMin = c.get(Calendar.MINUTE);
                    int oldHour = c.get(Calendar.HOUR_OF_DAY);

                    c.setTimeInMillis(newCompareTime);
                    int newHour = c.get(Calendar.HOUR_OF_DAY);
                    int newMin = c.get(Calendar.MINUTE);
                    return oldMin == newMin && oldHour == newHour;

                } catch (Exception e) {
                }
            }
        } else {
            return time != null ? time.equals(item.time) : item.time == null;
        }
        // Reached only when either time cannot be parsed as a number, so such one-off alarms are
        // never equal.
        return false;
    }
}
