/*
 * Callbacks a contact manager screen receives. It gets the loaded contact list and a success or
 * failure result for each kind of change: modifying info, adding a contact, making a contact admin
 * and deleting one. It also gets calls to show or dismiss its dialogs. Admin and delete results
 * carry the contact they concern.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.WatchContact;

import java.util.List;

public interface IContactManagerView {

    void updateContactSucceed(List<WatchContact> contacts);

    void updateContactFailure();

    void modifyContactInfoSucceed(String sign);

    void modifyContactInfoFailure();

    void addContactSucceed();

    /**
     * isRepeat tells the view whether the failure is a contact that is already there.
     */
    void addContactFailure(boolean isRepeat);

    void changeToAdminSucceed(WatchContact contact);

    void changeToAdminFailure(WatchContact contact);

    void deleteSucceed(WatchContact contact);

    void deleteFailure(WatchContact contact);


    void showFinishableDialog();

    void showLoadingDialog();

    void dismissDialog();
}
