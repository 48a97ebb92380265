/*
 * Has no fields; an instance conveys nothing beyond its own class.
 */
package cn.lorlemex.watch.event;

/**
 * 左侧菜单关闭
 */
public class LeftMenuCloseEvent {
    public LeftMenuCloseEvent() {
    }
}
