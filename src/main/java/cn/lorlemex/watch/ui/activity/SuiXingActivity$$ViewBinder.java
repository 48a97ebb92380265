package cn.lorlemex.watch.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

import com.drasaria.lib.radarview.RadarView;

public class SuiXingActivity$$ViewBinder<T extends SuiXingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the layout. The quoted field name
        // appears in that error.
        view = (View) finder.findRequiredView(source, R.id.tvStautsConnect, "field 'mStatusConnectTv'");
        target.mStatusConnectTv = (TextView) finder.castView(view, R.id.tvStautsConnect, "field 'mStatusConnectTv'");
        view = (View) finder.findRequiredView(source, R.id.tvBabyName, "field 'mBabyNameTv'");
        target.mBabyNameTv = (TextView) finder.castView(view, R.id.tvBabyName, "field 'mBabyNameTv'");
        view = (View) finder.findRequiredView(source, R.id.tv_init_title, "field 'mInitTitleTv'");
        target.mInitTitleTv = (TextView) finder.castView(view, R.id.tv_init_title, "field 'mInitTitleTv'");
        view = (View) finder.findRequiredView(source, R.id.tv_close_title, "field 'mExitTitleTv'");
        target.mExitTitleTv = (TextView) finder.castView(view, R.id.tv_close_title, "field 'mExitTitleTv'");
        view = (View) finder.findRequiredView(source, R.id.tv_close_title_bottom, "field 'mExitTitleBottomTv'");
        target.mExitTitleBottomTv = (TextView) finder.castView(view, R.id.tv_close_title_bottom, "field 'mExitTitleBottomTv'");
        view = (View) finder.findRequiredView(source, R.id.cicle_baby_icon, "field 'mBabyIconCircle'");
        target.mBabyIconCircle = (ImageView) finder.castView(view, R.id.cicle_baby_icon, "field 'mBabyIconCircle'");
        view = (View) finder.findRequiredView(source, R.id.btn_clickopen, "field 'mOpenBluetoothBtn'");
        target.mOpenBluetoothBtn = (Button) finder.castView(view, R.id.btn_clickopen, "field 'mOpenBluetoothBtn'");
        view = (View) finder.findRequiredView(source, R.id.rel_statusInit, "field 'mViewInitStatusRel'");
        // The three status panels are kept as plain View, so no cast is needed.
        target.mViewInitStatusRel = view;
        view = (View) finder.findRequiredView(source, R.id.rel_statusConnect, "field 'mViewConnectStatusRel'");
        target.mViewConnectStatusRel = view;
        view = (View) finder.findRequiredView(source, R.id.rel_statusDisConnect, "field 'mViewDisconnectStatusRel'");
        target.mViewDisconnectStatusRel = view;
        view = (View) finder.findRequiredView(source, R.id.lvScanResult, "field 'radarView'");
        target.radarView = (RadarView) finder.castView(view, R.id.lvScanResult, "field 'radarView'");
        view = (View) finder.findRequiredView(source, R.id.diconnect_tvStautsConnect, "field 'mStatusConnectTvDis'");
        target.mStatusConnectTvDis = (TextView) finder.castView(view, R.id.diconnect_tvStautsConnect, "field 'mStatusConnectTvDis'");
        view = (View) finder.findRequiredView(source, R.id.diconnect_tvBabyName, "field 'mBabyNameTvDis'");
        target.mBabyNameTvDis = (TextView) finder.castView(view, R.id.diconnect_tvBabyName, "field 'mBabyNameTvDis'");
        view = (View) finder.findRequiredView(source, R.id.diconnect_cicle_baby_icon, "field 'mBabyIconCircleDis'");
        target.mBabyIconCircleDis = (ImageView) finder.castView(view, R.id.diconnect_cicle_baby_icon, "field 'mBabyIconCircleDis'");
    }

    @Override
    public void unbind(T target) {
        // Every bound field becomes null after unbind, which is called in onDestroy. Code running
        // later, such as the scan callback, must check for null.
        target.mStatusConnectTv = null;
        target.mBabyNameTv = null;
        target.mInitTitleTv = null;
        target.mExitTitleTv = null;
        target.mExitTitleBottomTv = null;
        target.mBabyIconCircle = null;
        target.mOpenBluetoothBtn = null;
        target.mViewInitStatusRel = null;
        target.mViewConnectStatusRel = null;
        target.mViewDisconnectStatusRel = null;
        target.radarView = null;
        target.mStatusConnectTvDis = null;
        target.mBabyNameTvDis = null;
        target.mBabyIconCircleDis = null;
    }
}
