/*
 * A single no-argument callback, onFinish, for signalling that something has finished.
 */
package cn.lorlemex.watch.ui.inf;

public interface FragmentAnimation {

    public void onFinish();
}
