/*
 * Has no fields; an instance carries no data beyond its own type.
 */
package cn.lorlemex.watch.event;

public class RefreshAfterErrNetEvent {

    public RefreshAfterErrNetEvent() {
    }
}
