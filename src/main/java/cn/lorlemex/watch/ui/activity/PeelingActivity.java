/*
 * Shows two theme choices and marks which one is active. onCreate binds the views and styles them
 * from ThemeHelper.isPanderTheme(). Tapping either choice opens a confirm dialog, and only on
 * confirm is the theme flag written and the labels restyled by reading the flag back. setTextView
 * gives one view the in-use style and the other the unused style, never both the same.
 */
package cn.lorlemex.watch.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.ThemeHelper;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.util.ResUtil;

public class PeelingActivity extends BaseNavTitleActivity{
    @Bind(R.id.tv_panda)
    TextView mTvPanda;
    @Bind(R.id.tv_duck)
    TextView mTvDuck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peeling);
        ButterKnife.bind(this);
        initTitleView();
        // Must follow ButterKnife.bind, since setTextView styles the bound views.
        setTextView(ThemeHelper.isPanderTheme());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private void initTitleView(){
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.identity_theme));
    }

    @OnClick(R.id.tv_duck)
    public void duckTheme(View view){
        DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.use_current_theme), new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                ThemeHelper.setIsPanderTheme(false);
                // The flag is read back rather than passing false directly, so the labels reflect
                // whatever ThemeHelper actually stored.
                setTextView(ThemeHelper.isPanderTheme());
            }

            // Cancelling leaves both the stored flag and the labels unchanged.
            @Override
            public void onChooseCancel() {

            }
        }, true, true);
    }

    @OnClick(R.id.tv_panda)
    public void pandaTheme(View view){
        DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.use_current_theme), new DialogHelper.OnChooseListener() {
            @Override
            public void onChooseConfirm() {
                ThemeHelper.setIsPanderTheme(true);
                setTextView(ThemeHelper.isPanderTheme());
            }

            @Override
            public void onChooseCancel() {

            }
        }, true, true);
    }

    /**
     * The in-use style sets the "in use" label, the filled background and white text.
     */
    public void setUseStyle(TextView textView){
        textView.setText(ResUtil.getString(R.string.in_use));
        textView.setBackgroundResource(R.drawable.rectf_r_2dp_s_9cd202);
        textView.setTextColor(getResources().getColor(R.color.white));
    }

    public void setUnUseStyle(TextView textView){
        textView.setText(ResUtil.getString(R.string.use));
        textView.setBackgroundResource(R.drawable.rectf_r_2dp_s_white_b_b3b3b3);
        textView.setTextColor(getResources().getColor(R.color.color_B3B3B3));
    }

    /**
     * For example, true gives panda the in-use style and duck the unused one, and false swaps
     * them.
     */
    public void setTextView(boolean isPanderTheme){
        if(isPanderTheme){
            setUseStyle(mTvPanda);
            setUnUseStyle(mTvDuck);
        }else {
            setUseStyle(mTvDuck);
            setUnUseStyle(mTvPanda);
        }
    }
}
