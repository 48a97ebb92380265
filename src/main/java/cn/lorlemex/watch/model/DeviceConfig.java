/*
 * Holds three string settings for a device: mute, locating work mode and whether unknown callers
 * may be answered. The constructor and every setter turn null or empty input into a default, "0"
 * for mute and othertel and WORKMODE_LOCATE_NORMAL for workmode, matching the field initializers,
 * so the getters never return null or empty.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceConfig implements Serializable{
    /**
     * Values meant for workmode; setWorkmode and the constructor store any non-empty string
     * without checking it against these.
     */
    public static final String WORKMODE_LOCATE_NORMAL = "normal";
    public static final String WORKMODE_LOCATE_FAST = "fast";
    public static final String WORKMODE_LOCATE_SAVEPOWER = "savepower";

    /**
     * Any non-empty value is stored as given; only null or empty falls back to "0".
     */
    private String mute = "0";
    //"normal"："normal"模式， "fast"：快速模式，"savepower"：省电模式
    private String workmode = "normal";
    //0 不允许接听陌生来电, 1 允许接听陌生来电
    private String othertel = "0";

    public DeviceConfig() {
    }

    public DeviceConfig(String mute, String workmode, String othertel) {
        if(TextUtils.isEmpty(mute)) {
            this.mute = "0";
        } else {
            this.mute = mute;
        }
        if(TextUtils.isEmpty(othertel)) {
            this.othertel = "0";
        } else {
            this.othertel = othertel;
        }
        if(TextUtils.isEmpty(workmode)) {
            this.workmode = WORKMODE_LOCATE_NORMAL;
        } else {
            this.workmode = workmode;
        }
    }

    public String getMute() {
        return mute;
    }

    public void setMute(String mute) {
        if(TextUtils.isEmpty(mute)) {
            this.mute = "0";
        } else {
            this.mute = mute;
        }
    }

    public String getWorkmode() {
        return workmode;
    }

    public void setWorkmode(String workmode) {
        if(TextUtils.isEmpty(workmode)) {
            this.workmode = WORKMODE_LOCATE_NORMAL;
        } else {
            this.workmode = workmode;
        }
    }

    public String getOthertel() {
        return othertel;
    }

    public void setOthertel(String othertel) {
        if(TextUtils.isEmpty(othertel)) {
            this.othertel = "0";
        } else {
            this.othertel = othertel;
        }
    }
}
