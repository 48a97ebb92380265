package cn.lorlemex.watch.listener;

import cn.lorlemex.watch.model.Device;

import java.util.List;

/**
 * 获取设备(多个)回调
 */
public interface GetDeviceListListener {
    /**
     * 获取完毕的回调
     *
     * @param deviceList 设备列表
     */
    void onGetFinished(List<Device> deviceList);
}
