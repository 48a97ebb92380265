/*
 * Wires SuiXingActivity's annotated view fields to views in its inflated layout and clears them
 * again. bind() runs once per field: it looks up the required view by id, then casts it to the
 * field's declared type. unbind() sets every one of the same 14 fields back to null. The activity
 * calls ButterKnife.bind in onCreate and ButterKnife.unbind in onDestroy, so the fields are only
 * usable between those two calls.
 */
package cn.lorlemex.watch.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class SuiXingActivity$$ViewBinder<T extends SuiXingActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tvStautsConnect, "field 'mStatusConnectTv'");
        target.mStatusConnectTv = finder.castView(view, R.id.tvStautsConnect, "field 'mStatusConnectTv'");
        view = finder.findRequiredView(source, R.id.tvBabyName, "field 'mBabyNameTv'");
        target.mBabyNameTv = finder.castView(view, R.id.tvBabyName, "field 'mBabyNameTv'");
        view = finder.findRequiredView(source, R.id.tv_init_title, "field 'mInitTitleTv'");
        target.mInitTitleTv = finder.castView(view, R.id.tv_init_title, "field 'mInitTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_close_title, "field 'mExitTitleTv'");
        target.mExitTitleTv = finder.castView(view, R.id.tv_close_title, "field 'mExitTitleTv'");
        view = finder.findRequiredView(source, R.id.tv_close_title_bottom, "field 'mExitTitleBottomTv'");
        target.mExitTitleBottomTv = finder.castView(view, R.id.tv_close_title_bottom, "field 'mExitTitleBottomTv'");
        view = finder.findRequiredView(source, R.id.cicle_baby_icon, "field 'mBabyIconCircle'");
        target.mBabyIconCircle = finder.castView(view, R.id.cicle_baby_icon, "field 'mBabyIconCircle'");
        view = finder.findRequiredView(source, R.id.btn_clickopen, "field 'mOpenBluetoothBtn'");
        target.mOpenBluetoothBtn = finder.castView(view, R.id.btn_clickopen, "field 'mOpenBluetoothBtn'");
        // The three status containers are declared as plain View, so they are assigned directly
        // with no cast.
        view = finder.findRequiredView(source, R.id.rel_statusInit, "field 'mViewInitStatusRel'");
        target.mViewInitStatusRel = view;
        view = finder.findRequiredView(source, R.id.rel_statusConnect, "field 'mViewConnectStatusRel'");
        target.mViewConnectStatusRel = view;
        view = finder.findRequiredView(source, R.id.rel_statusDisConnect, "field 'mViewDisconnectStatusRel'");
        target.mViewDisconnectStatusRel = view;
        // The lvScanResult id backs the RadarView field, so the layout must use the RadarView
        // widget under that id for the cast to succeed.
        view = finder.findRequiredView(source, R.id.lvScanResult, "field 'radarView'");
        target.radarView = finder.castView(view, R.id.lvScanResult, "field 'radarView'");
        view = finder.findRequiredView(source, R.id.diconnect_tvStautsConnect, "field 'mStatusConnectTvDis'");
        target.mStatusConnectTvDis = finder.castView(view, R.id.diconnect_tvStautsConnect, "field 'mStatusConnectTvDis'");
        view = finder.findRequiredView(source, R.id.diconnect_tvBabyName, "field 'mBabyNameTvDis'");
        target.mBabyNameTvDis = finder.castView(view, R.id.diconnect_tvBabyName, "field 'mBabyNameTvDis'");
        view = finder.findRequiredView(source, R.id.diconnect_cicle_baby_icon, "field 'mBabyIconCircleDis'");
        target.mBabyIconCircleDis = finder.castView(view, R.id.diconnect_cicle_baby_icon, "field 'mBabyIconCircleDis'");
    }

    @Override
    public void unbind(T target) {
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
