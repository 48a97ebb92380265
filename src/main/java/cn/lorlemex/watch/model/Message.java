package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

import java.io.Serializable;

/**
 * One entry of a watch's message feed: a voice message ("audio") or a notice such as sos,
 * arrive_safe or call_miss. target "D" comes from the watch, "A" from the app; time is in
 * seconds.
 */
public class Message extends BaseData {

    private String deviceId;
    private String ownerUserId;
    private String template;
    private String target;
    private String time;
    private String message;
    private String valid;
    private ExtInfoEntity extInfo;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public ExtInfoEntity getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(ExtInfoEntity extInfo) {
        this.extInfo = extInfo;
    }

    /**
     * Voice data (audioSign, time as the length in seconds) or the place of a notice; getLat and
     * getLon read gLat/gLon (GCJ-02), as in LocationPoint.
     */
    public static class ExtInfoEntity implements Serializable {
        private String audioSign;
        private String time;
        private String addr;
        private String inGuard;
        private double gLat;
        private double gLon;
        private String type;

        public String getAudioSign() {
            return audioSign;
        }

        public void setAudioSign(String audioSign) {
            this.audioSign = audioSign;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getAddr() {
            return addr;
        }

        public String getInGuard() {
            return inGuard;
        }

        public double getLat() {
            return gLat;
        }

        public double getLon() {
            return gLon;
        }

        /**
         * The same wifi/gps/gsm wording as a LocationPoint of that type.
         */
        public String getLocatePrecisionStr() {
            LocationPoint point = new LocationPoint();
            point.type = type;
            return point.getLocatePrecisionStr();
        }
    }
}
