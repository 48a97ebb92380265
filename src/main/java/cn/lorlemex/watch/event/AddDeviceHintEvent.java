/*
 * Carries one hint string, stored by the constructor and read back through its only accessor, a
 * getter.
 */
package cn.lorlemex.watch.event;

/**
 * 用来通知修改Toolbar的提示语
 */
public class AddDeviceHintEvent {
    private String mHintText;

    public String getHintText() {
        return mHintText;
    }

    public AddDeviceHintEvent(String hintText) {
        mHintText = hintText;
    }
}
