/*
 * Nickname screen view interface; it declares no methods at all.
 */
package cn.lorlemex.watch.ui.view;

public interface IModifiedNicknameView {
}
