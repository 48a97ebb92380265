package cn.lorlemex.watch.util;

/**
 * Reads the server's on/off flags ("1" on, "0" off), such as AlarmClockItem.isOpen.
 */
public class IsOpenUtil {

    public static boolean isOpen(String isOpen) {
        return "1".equals(isOpen);
    }
}
