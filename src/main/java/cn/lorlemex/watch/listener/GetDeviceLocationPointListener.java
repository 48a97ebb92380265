package cn.lorlemex.watch.listener;

import cn.lorlemex.watch.model.LocationPoint;

/**
 * 获取当前位置回调
 */
public interface GetDeviceLocationPointListener {
    /**
     * 获取成功的回调
     *
     * @param locationPoint 返回的当前位置
     */
    void onGetSucceed(LocationPoint locationPoint);

    /**
     * 获取失败时执行的方法
     */
    void onGetFailed();
}
