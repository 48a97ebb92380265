/*
 * Holds one day of history-path data: location points, step count and goal, distance and optional
 * weather. It turns these raw numbers into display values. The step-based icon and share text both
 * come from getStepLevel's nine bands. Distance, walking distance and calories are rounded half-up
 * with BigDecimal. Weather lines are built as HTML, with a colour chosen from the average
 * temperature or the air-quality label, and fall back to grey and the text "无" when weather is
 * null.
 */
package cn.lorlemex.watch.model;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.ResUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 历史日期对应的数据模型
 */
public class HistoryPathDailyData {
    /**
     * -1 marks a day with no data, and isNoData tests for exactly that value.
     */
    public double distance = -1;//距离
    public int step;//步数
    public String stepDesc; //描述
    public int goal;//目标步数
    public int count;
    public List<LocationPoint> datas;
    public boolean stepOff; //步数开关
    public Weather weather;//气象对象

    /**
     * 获取精简的距离 2位小数点
     */
    public double getDistance() {
        // Rounds half-up to two decimals, so 3.14159 gives 3.14. The no-data value -1 comes back
        // as -1.0.
        BigDecimal distanceDecimal = new BigDecimal(distance);
        return distanceDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public boolean isNoData() {
        return distance == -1;
    }

    /**
     * @return 运动的目标步数 未设置步数时 返回设置步数的提示
     */
    public String getGoalStr() {
        // A goal of 0 means no goal is set, so a reminder to set one is shown instead of the step
        // count.
        return goal == 0 ? ResUtil.getString(R.string.remind_set_step_tag) : String.format(ResUtil.getString(R.string.xliff_tag_step), goal);
    }

    /**
     * @return 步数描述对应的图标
     */
    public int getStepAsDescIcon() {
        int iconId;
        switch (getStepLevel()) {
            case 1:
                iconId = R.drawable.icon_bushutubiao1;
                break;
            case 2:
                iconId = R.drawable.icon_bushutubiao2;
                break;
            case 3:
                iconId = R.drawable.icon_bushutubiao3;
                break;
            case 4:
                iconId = R.drawable.icon_bushutubiao4;
                break;
            case 5:
                iconId = R.drawable.icon_bushutubiao5;
                break;
            case 6:
                iconId = R.drawable.icon_bushutubiao6;
                break;
            case 7:
                iconId = R.drawable.icon_bushutubiao7;
                break;
            case 8:
                iconId = R.drawable.icon_bushutubiao8;
                break;
            default:
                iconId = R.drawable.icon_bushutubiao9;
                break;
        }
        return iconId;
    }

    /**
     * @return 步数的具体描述
     */
    public String getStepAsDescription() {
        // Divides steps by 5200 and rounds to one decimal before formatting, so 7800 steps gives
        // 1.5.
        BigDecimal distanceDecimal = new BigDecimal(step / 5200.0);
        return String.format(ResUtil.getString(R.string.xliff_step_as_description), distanceDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    /**
     * @return 分享时的 步数描述
     */
    public int getShareStepDescription() {
        int stringId;
        switch (getStepLevel()) {
            case 1:
                stringId = R.string.share_step_level1;
                break;
            case 2:
                stringId = R.string.share_step_level2;
                break;
            case 3:
                stringId = R.string.share_step_level3;
                break;
            case 4:
                stringId = R.string.share_step_level4;
                break;
            case 5:
                stringId = R.string.share_step_level5;
                break;
            case 6:
                stringId = R.string.share_step_level6;
                break;
            case 7:
                stringId = R.string.share_step_level7;
                break;
            case 8:
                stringId = R.string.share_step_level8;
                break;
            default:
                stringId = R.string.share_step_level9;
                break;
        }
        return stringId;
    }

    /**
     * @return 步数的换算距离
     */
    public String getStepAsDistance() {
        // A non-positive step count returns "0.0" without dividing.
        if (step <= 0) {
            return "0.0";
        } else {
            // Uses 1480 steps per unit, so 2960 steps gives "2.0".
            BigDecimal distanceDecimal = new BigDecimal(step / 1480.0);
            return "" + distanceDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * @return 步数的换算热量 （kcal）
     */
    public String getStepAsCalorific() {
        if (step <= 0) {
            return "0";
        } else {
            BigDecimal calorieDecimal = new BigDecimal(step / 40.0);
            // Scale 0 rounds to a whole number, but doubleValue keeps ".0": 2000 steps gives
            // "50.0". A non-positive count gives just "0".
            return "" + calorieDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    /**
     * @return 是否有气象数据
     */
    public boolean hasWeatherData() {
        return weather != null;
    }

    public Spanned getTemperature() {
        // Without weather the value reads "无" in the grey fallback colour.
        String htmlString = ResUtil.getString(R.string.str_temperature) + "<font color='" + getTemperatureColor() + "'>" +
                (hasWeatherData() ? weather.mintemp + " ~ " + weather.maxtemp + "℃" : "无")
                + "</font>";
        return Html.fromHtml(htmlString);
    }

    public Spanned getPM25() {
        String htmlString = ResUtil.getString(R.string.str_pm25) + "<font color='" + getPM25Color() + "'>" +
                (hasWeatherData() ? weather.quality : "无")
                + "</font>";
        return Html.fromHtml(htmlString);
    }

    private int getStepLevel() {
        // Upper bounds are inclusive: 500 is band 1, 501 is band 2, 6000 is band 5, and anything
        // above 20000 is band 9.
        return step <= 500 ? 1 :
                step <= 1000 ? 2 :
                        step <= 3000 ? 3 :
                                step <= 5000 ? 4 :
                                        step <= 7000 ? 5 :
                                                step <= 10000 ? 6 :
                                                        step <= 15000 ? 7 :
                                                                step <= 20000 ? 8 : 9;
    }

    private int getTemperatureColor() {
        int color = 0xBDBDBD;
        if (hasWeatherData()) {
            // Shifting right by one halves and rounds down. Temperatures 10 and 21 give 15, and -3
            // and 0 give -2.
            int avgTemp = (weather.mintemp + weather.maxtemp) >> 1;
            // An average of 14 or below takes the first colour, 15 to 30 the second, and anything
            // above 30 the third.
            color = avgTemp <= 14 ? 0x9CD20A : avgTemp <= 30 ? 0x4DAFEA : 0xF22424;
        }
        return color;
    }

    private int getPM25Color() {
        int color = 0xBDBDBD;
        // A quality label not among the six listed stays grey.
        if (hasWeatherData() && !TextUtils.isEmpty(weather.quality)) {
            switch (weather.quality) {
                case "优":
                    color = 0x4DAFEA;
                    break;
                case "良":
                    color = 0x9CD20A;
                    break;
                case "轻度污染":
                    color = 0xEFEF47;
                    break;
                case "中度污染":
                    color = 0xF5A022;
                    break;
                case "重度污染":
                    color = 0xF22424;
                    break;
                case "严重污染":
                    color = 0xA9173E;
                    break;
            }
        }
        return color;
    }

    /**
     * This is a non-static inner class, so creating it directly needs an enclosing
     * HistoryPathDailyData instance.
     */
    public class Weather {
        public String quality;
        public int mintemp;
        public int maxtemp;
    }
}
