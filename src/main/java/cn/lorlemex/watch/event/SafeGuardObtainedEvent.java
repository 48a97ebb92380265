/*
 * Pairs a device id with a list of SafeGuard entries; both are set only by the constructor. The
 * list reference is kept as it was passed in, so anything that changes that list changes what
 * getSafeGuardList returns.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.model.SafeGuard;

import java.util.List;

/**
 * 获取到安全栅栏设置
 */
public class SafeGuardObtainedEvent {

    private String deviceId;
    /**
     * 安全栅栏设置列表
     */
    private List<SafeGuard> safeGuardList;

    public SafeGuardObtainedEvent(String deviceIDStr, List<SafeGuard> safeGuardList) {
        this.deviceId = deviceIDStr;
        this.safeGuardList = safeGuardList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<SafeGuard> getSafeGuardList() {
        return safeGuardList;
    }
}
