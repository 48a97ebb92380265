/*
 * Has no fields; an instance carries no data beyond its own type.
 */
package cn.lorlemex.watch.event;

/**
 * 强制更新
 */
public class ForceUpdateEvent {

    public ForceUpdateEvent() {
    }
}
