/*
 * Holds one int day index, fixed at construction and read back through getDayIndex.
 */
package cn.lorlemex.watch.event;

/**
 * 重试获取历史数据
 */
public class RetryHistoryDataEvent {
    private int dayIndex;//日期下标

    public RetryHistoryDataEvent(int dayIndex) {
        this.dayIndex = dayIndex;
    }

    public int getDayIndex() {
        return dayIndex;
    }
}
