/*
 * Bare callbacks that report only success or failure, with no data.
 */
package cn.lorlemex.watch.ui.view;

public interface ISuixingView {
    void onSuccess();

    void onFailure();

}
