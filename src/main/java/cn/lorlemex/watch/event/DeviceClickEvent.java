/*
 * Wraps one Device, set by the constructor and exposed through a getter; there is no setter to
 * replace it.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.model.Device;

public class DeviceClickEvent {
    private Device device;

    public Device getDevice() {
        return device;
    }

    public DeviceClickEvent(Device device) {
        this.device = device;
    }
}
