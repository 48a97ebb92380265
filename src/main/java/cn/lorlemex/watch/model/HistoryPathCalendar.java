package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

/**
 * Object for the calendar date data of history path
 */
public class HistoryPathCalendar extends BaseData {
    /**
     * Kept as text; nothing in this class parses or checks it.
     */
    public String showDate;

}
