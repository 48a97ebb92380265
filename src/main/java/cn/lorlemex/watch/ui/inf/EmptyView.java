/*
 * Callbacks a screen implements to show or hide its empty-data placeholder.
 */
package cn.lorlemex.watch.ui.inf;

public interface EmptyView {

    //空数据
    void showEmptyView();

    //隐藏空数据
    void hideEmptyView();
}
