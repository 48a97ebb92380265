/*
 * Links PerfectWatchInfoActivity to its layout. bind finds the avatar image and the two text
 * inputs by id, stores them in the activity's fields and routes avatar clicks to onClick. The
 * nickname and SIM inputs get no listener here. unbind nulls all three fields.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;

public class PerfectWatchInfoActivity$$ViewBinder<T extends PerfectWatchInfoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sd_avatar, "field 'mSdAvatar' and method 'onClick'");
        target.mSdAvatar = finder.castView(view, R.id.sd_avatar, "field 'mSdAvatar'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The layout id et_boby_nickname feeds the field mEtBabyNickname, so the id, the field
        // name and the description string must stay matched.
        view = finder.findRequiredView(source, R.id.et_boby_nickname, "field 'mEtBabyNickname'");
        target.mEtBabyNickname = finder.castView(view, R.id.et_boby_nickname, "field 'mEtBabyNickname'");
        view = finder.findRequiredView(source, R.id.et_sim_card_number, "field 'mEtSimCardNumber'");
        target.mEtSimCardNumber = finder.castView(view, R.id.et_sim_card_number, "field 'mEtSimCardNumber'");
    }

    @Override
    public void unbind(T target) {
        target.mSdAvatar = null;
        target.mEtBabyNickname = null;
        target.mEtSimCardNumber = null;
    }
}
