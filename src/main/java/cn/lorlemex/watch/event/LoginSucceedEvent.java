/*
 * Has no fields; receivers learn nothing beyond the class of the instance.
 */
package cn.lorlemex.watch.event;

/**
 * 登录成功
 */
public class LoginSucceedEvent {
    public LoginSucceedEvent() {
    }
}
