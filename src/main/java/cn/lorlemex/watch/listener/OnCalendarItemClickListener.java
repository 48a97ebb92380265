package cn.lorlemex.watch.listener;

import cn.lorlemex.watch.model.CalendarItem;

/**
 * 日历控件点击回调
 */
public interface OnCalendarItemClickListener {
    /**
     * 当单击一个日子时举行
     *
     * @param clickDate 所点击的日子
     */
    void onClickDay(CalendarItem clickDate);
}
