/*
 * Holds a disabled time range whose from, to, week and open flag are marked for Gson
 * serialization, and compares ranges by repeat mode. Items with isRepeat 1 match on exact from and
 * to strings and an equal, non-null week. All others match when from and to, read as epoch
 * seconds, give the same hour and minute in the default time zone; week is not checked then.
 */
package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

import com.google.gson.annotations.Expose;

import java.util.Calendar;

public class ClassDisableItem extends BaseData{

    public int isRepeat;//是否是重复的闹钟，由前端定义，1.重复，其他值／未赋值时，不重复
    @Expose(serialize = true)
    public String from;
    @Expose(serialize = true)
    public String to;
    @Expose(serialize = true)
    public String week;
    @Expose(serialize = true)
    public String isOpen;

    public ClassDisableItem(){}

    public ClassDisableItem(String from, String to, String week, String isOpen) {
        this.from = from;
        this.to = to;
        this.week = week;
        this.isOpen = isOpen;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ClassDisableItem item = (ClassDisableItem) obj;
        // A repeating item never equals a one-off one, so both directions agree.
        if ((isRepeat == 1) != (item.isRepeat == 1)) return false;
        if(item.isRepeat == 1) {
            if (from != null ? !from.equals(item.from) : item.from != null) return false;
            if (to != null ? !to.equals(item.to) : item.to != null) return false;
            // Unlike from and to, a null week never matches, not even another null week.
            if (week == null || !week.equals(item.week)) return false;
        } else {
            try {
                long newCompareTime = Long.valueOf(from) * 1000;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(newCompareTime);
                // The key has no zero padding, so 08:05 becomes 8:5; both sides are built the same
                // way, so the comparison still holds.
                String newFrom = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);

                long oldCompareTime = Long.valueOf(item.from) * 1000;
                c.setTimeInMillis(oldCompareTime);
                String oldFrom = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
                if(!newFrom.equals(oldFrom)) return false;

                newCompareTime = Long.valueOf(to) * 1000;
                c.setTimeInMillis(newCompareTime);
                String newTo = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);

                oldCompareTime = Long.valueOf(item.to) * 1000;
                c.setTimeInMillis(oldCompareTime);
                String oldTo = c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
                if(!newTo.equals(oldTo)) return false;

            } catch (Exception e) {
                // A null or non-numeric from or to on either side makes the items unequal.
                return false;
            }
        }
        return true;
    }
}
