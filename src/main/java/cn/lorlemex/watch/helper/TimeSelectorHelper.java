package cn.lorlemex.watch.helper;

import cn.lorlemex.watch.ui.widget.TimeWheelView;

/**
 * Ties four wheels into a from-to time picker: an hour and a minute wheel on each side. The
 * getters give two-digit strings, so "HH:mm" values built from them compare as times.
 */
public class TimeSelectorHelper {

    private TimeWheelView mLeftHour;
    private TimeWheelView mLeftMinute;
    private TimeWheelView mRightHour;
    private TimeWheelView mRightMinute;

    public TimeSelectorHelper(TimeWheelView leftHour, TimeWheelView leftMinute,
                              TimeWheelView rightHour, TimeWheelView rightMinute) {
        mLeftHour = leftHour;
        mLeftMinute = leftMinute;
        mRightHour = rightHour;
        mRightMinute = rightMinute;
        // 小时 00-23 (a TimeWheelView holds 00-59 until told otherwise)
        mLeftHour.setMaxValue(23);
        mRightHour.setMaxValue(23);
    }

    /**
     * The number of rows each wheel shows.
     */
    public void setItemNumber(int itemNumber) {
        mLeftHour.setItemNumber(itemNumber);
        mLeftMinute.setItemNumber(itemNumber);
        mRightHour.setItemNumber(itemNumber);
        mRightMinute.setItemNumber(itemNumber);
    }

    public void setDefault(int leftHour, int leftMinute, int rightHour, int rightMinute) {
        setLeftHourDefault(leftHour);
        setLeftMinuteDefault(leftMinute);
        setRightHourDefault(rightHour);
        setRightMinuteDefault(rightMinute);
    }

    public void setLeftHourDefault(int hour) {
        mLeftHour.setDefault(hour);
    }

    public void setLeftMinuteDefault(int minute) {
        mLeftMinute.setDefault(minute);
    }

    public void setRightHourDefault(int hour) {
        mRightHour.setDefault(hour);
    }

    public void setRightMinuteDefault(int minute) {
        mRightMinute.setDefault(minute);
    }

    public String getLeftHour() {
        return twoDigits(mLeftHour.getSelected());
    }

    public String getLeftMinute() {
        return twoDigits(mLeftMinute.getSelected());
    }

    public String getRightHour() {
        return twoDigits(mRightHour.getSelected());
    }

    public String getRightMinute() {
        return twoDigits(mRightMinute.getSelected());
    }

    private static String twoDigits(int value) {
        return String.format("%02d", value);
    }
}
