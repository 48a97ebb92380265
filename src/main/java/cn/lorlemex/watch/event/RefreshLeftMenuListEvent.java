/*
 * Has no fields, so an instance conveys nothing beyond its own class.
 */
package cn.lorlemex.watch.event;

/**
 * 刷新左侧菜单列表
 */
public class RefreshLeftMenuListEvent {
    public RefreshLeftMenuListEvent() {
    }
}
