package cn.lorlemex.watch.util;

import android.text.TextUtils;
import android.widget.TextView;

import cn.lorlemex.watch.R;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Texts of a time range such as a class-disable period. With isRepeat 0 its ends are epoch seconds
 * of one day; otherwise they are "H:m" times on the week days in week ("1,3,5", 1 = Monday).
 */
public class TimeUtils {

    /**
     * "HH:mm" of a time in milliseconds.
     */
    public static String getTimeByLong(long timeInMillis) {
        return DateUtil.format(timeInMillis, "HH:mm");
    }

    /**
     * "HH:mm-HH:mm"; an end that cannot be read is shown as it is.
     */
    public static void showTimeText(TextView textView, String from, String to, int isRepeat) {
        textView.setText(toTimeText(from, isRepeat) + "-" + toTimeText(to, isRepeat));
    }

    /**
     * A repeating period shows its week days, or the every-day label when all seven are set. A
     * one-time period shows today or tomorrow while it is on, and the class-disable label once off.
     */
    public static void showWeekText(TextView textView, String week, String from, String to, int isRepeat, String isOpen) {
        if (isRepeat == 0) {
            if (!IsOpenUtil.isOpen(isOpen)) {
                textView.setText(ResUtil.getString(R.string.class_disable));
                return;
            }
            try {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(Long.valueOf(from) * 1000);
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DAY_OF_YEAR, 1);
                if (DateUtil.isSameDay(day, Calendar.getInstance())) {
                    textView.setText(ResUtil.getString(R.string.today));
                } else if (DateUtil.isSameDay(day, tomorrow)) {
                    textView.setText(ResUtil.getString(R.string.tomorrow));
                } else {
                    textView.setText("");
                }
            } catch (Exception e) {
                textView.setText("");
            }
            return;
        }
        if (TextUtils.isEmpty(week)) {
            textView.setText("");
            return;
        }
        String[] days = week.split(",");
        Arrays.sort(days);
        int[] names = {R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday,
                R.string.friday, R.string.saturday, R.string.sunday};
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String d : days) {
            d = d.trim();
            if (d.length() == 1 && d.charAt(0) >= '1' && d.charAt(0) <= '7') {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(ResUtil.getString(names[d.charAt(0) - '1']));
                count++;
            }
        }
        textView.setText(count == 7 ? ResUtil.getString(R.string.everyday) : sb.toString());
    }

    private static String toTimeText(String time, int isRepeat) {
        try {
            if (isRepeat == 0) {
                return getTimeByLong(Long.valueOf(time) * 1000);
            }
            String[] parts = time.split(":");
            return String.format("%02d:%02d", Integer.valueOf(parts[0].trim()), Integer.valueOf(parts[1].trim()));
        } catch (Exception e) {
            return time;
        }
    }
}
