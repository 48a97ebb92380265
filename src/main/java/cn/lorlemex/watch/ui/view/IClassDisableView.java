/*
 * Callback interface telling a class disable screen whether its operation succeeded or failed.
 */
package cn.lorlemex.watch.ui.view;

public interface IClassDisableView {
    void setSucceed();


    void setFailure();

}
