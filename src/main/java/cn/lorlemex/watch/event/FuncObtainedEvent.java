/*
 * Pairs a device id with a list of Function entries; both are set only by the constructor and read
 * through getters. The list is stored as the same reference that was passed in, so changes made
 * through getFunctionList are visible to every holder of the event.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.model.Function;

import java.util.List;

/**
 * 获取到功能设置
 */
public class FuncObtainedEvent {

    private String deviceId;
    /**
     * 可配置的功能列表
     */
    private List<Function> functionList;

    public FuncObtainedEvent(String deviceId, List<Function> functionList) {
        this.deviceId = deviceId;
        this.functionList = functionList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<Function> getFunctionList() {
        return functionList;
    }
}
