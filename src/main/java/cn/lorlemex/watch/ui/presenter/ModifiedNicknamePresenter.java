/*
 * Holds the view it is given at construction and, as shown, makes no requests or view calls.
 */
package cn.lorlemex.watch.ui.presenter;

import cn.lorlemex.watch.ui.view.IModifiedNicknameView;

public class ModifiedNicknamePresenter {
    private IModifiedNicknameView mIModifiedNicknameView;

    public ModifiedNicknamePresenter(IModifiedNicknameView mIModifiedNicknameView) {
        this.mIModifiedNicknameView = mIModifiedNicknameView;
    }
}
