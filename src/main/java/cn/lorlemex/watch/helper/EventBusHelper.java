/*
 * Lazily builds a separate EventBus with its own builder, apart from the library's default bus,
 * and returns that same instance on later calls.
 */
package cn.lorlemex.watch.helper;

import de.greenrobot.event.EventBus;

public class EventBusHelper {

    private static EventBus mSosEventBus;

    public static EventBus getSosEventBus() {
        if (mSosEventBus == null) {
            mSosEventBus = EventBus.builder().build();
        }
        return mSosEventBus;
    }
}
