/*
 * Callbacks for accepting or rejecting a contact's apply request; each result carries the contact
 * it concerns.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.WatchContact;

public interface IWatchContactView {

    void acceptApplySucceed(WatchContact contact);

    void acceptApplyFailure(WatchContact contact);

    void rejectApplySucceed(WatchContact contact);

    void rejectApplyFailure(WatchContact contact);
}
