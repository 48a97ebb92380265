/*
 * Has no fields, so the class alone is all that an instance carries.
 */
package cn.lorlemex.watch.event;

/**
 * 左侧菜单打开
 */
public class LeftMenuOpenEvent {
    public LeftMenuOpenEvent() {
    }
}
