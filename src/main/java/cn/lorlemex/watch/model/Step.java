/*
 * Stores the step-counting state as the string "on" or "off" and exposes it as a boolean.
 */
package cn.lorlemex.watch.model;

public class Step {
    private String state;//计步状态，on，off

    public boolean getState() {
        // A null state reads as false; the comparison ignores case, so "ON" is true.
        if (state == null) return false;
        return state.equalsIgnoreCase("on");
    }

    public void setState(boolean state) {
        if (state)
            this.state = "on";
        else
            this.state = "off";
    }
}
