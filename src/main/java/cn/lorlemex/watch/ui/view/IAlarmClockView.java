/*
 * Callback interface telling an alarm clock screen whether its operation succeeded or failed.
 */
package cn.lorlemex.watch.ui.view;

public interface IAlarmClockView {
    void setSucceed();


    void setFailure();

}
