/*
 * Connects MainFragment's view fields and click handlers to the views of its inflated layout. bind
 * first lets the map base binder bind its own views, then looks up each id through the ButterKnife
 * Finder. It stores each view in its field, cast where the field has a narrower type than View.
 * For clickable ids it installs a DebouncingOnClickListener that forwards to a fragment method.
 * unbind calls the base unbind and then sets the same fields back to null, so the fields are only
 * usable between a bind and the next unbind.
 */
package cn.lorlemex.watch.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapFragment$$ViewBinder;
import cn.lorlemex.watch.ui.widget.FunctionItem;

public class MainFragment$$ViewBinder<T extends MainFragment> extends BaseMapFragment$$ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from source, so a layout missing any of these ids
   * fails here rather than later through a null field. The quoted strings only name the field or
   * method in that error message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so the inherited map views are already set when the fragment's
    // own views are bound.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.tv_title_location, "field 'mTvTitleLocation'");
    target.mTvTitleLocation = finder.castView(view, R.id.tv_title_location, "field 'mTvTitleLocation'");
    view = finder.findRequiredView(source, R.id.tv_info_location, "field 'mTvInfoLocation'");
    target.mTvInfoLocation = finder.castView(view, R.id.tv_info_location, "field 'mTvInfoLocation'");
    view = finder.findRequiredView(source, R.id.iv_msg, "field 'mIvMsg'");
    target.mIvMsg = finder.castView(view, R.id.iv_msg, "field 'mIvMsg'");
    view = finder.findRequiredView(source, R.id.prl_device, "field 'mPrlDevice'");
    target.mPrlDevice = finder.castView(view, R.id.prl_device, "field 'mPrlDevice'");
    view = finder.findRequiredView(source, R.id.rl_no_device, "field 'mRLNoDevice'");
    target.mRLNoDevice = finder.castView(view, R.id.rl_no_device, "field 'mRLNoDevice'");
    // This id fills a field and also takes a click handler: tapping the device portrait opens the
    // left menu, the same action as iv_portrait further down.
    view = finder.findRequiredView(source, R.id.sd_device_portrait, "field 'mSdDevicePortrait' and method 'openLeft'");
    target.mSdDevicePortrait = finder.castView(view, R.id.sd_device_portrait, "field 'mSdDevicePortrait'");
    // DebouncingOnClickListener drops further clicks until the current one has been handled on the
    // main thread, so a fast double tap runs openLeft once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openLeft();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_unauthorized_del, "field 'mLLUnauthorizedDel' and method 'delDevice'");
    target.mLLUnauthorizedDel = finder.castView(view, R.id.ll_unauthorized_del, "field 'mLLUnauthorizedDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.prl_guide_bg, "field 'mPrlGuideBg'");
    target.mPrlGuideBg = finder.castView(view, R.id.prl_guide_bg, "field 'mPrlGuideBg'");
    view = finder.findRequiredView(source, R.id.tv_new_message_count, "field 'mTvNewMessageCount'");
    target.mTvNewMessageCount = finder.castView(view, R.id.tv_new_message_count, "field 'mTvNewMessageCount'");
    view = finder.findRequiredView(source, R.id.tv_un_authorized_map, "field 'mTvUnAuthorizedMap'");
    target.mTvUnAuthorizedMap = finder.castView(view, R.id.tv_un_authorized_map, "field 'mTvUnAuthorizedMap'");
    // Both location background views are kept as plain View fields with no cast, and both route
    // taps to locationDetails.
    view = finder.findRequiredView(source, R.id.v_bg_title_location, "field 'mVBgTitleLocation' and method 'locationDetails'");
    target.mVBgTitleLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.locationDetails();
      }
    });
    view = finder.findRequiredView(source, R.id.v_bg_content_location, "field 'mVBgContentLocation' and method 'locationDetails'");
    target.mVBgContentLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.locationDetails();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_fix_watch_location, "field 'mIvFixWatchLocation' and method 'fixWatchLocation'");
    target.mIvFixWatchLocation = finder.castView(view, R.id.iv_fix_watch_location, "field 'mIvFixWatchLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.fixWatchLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_un_authorized_portrait, "field 'mTvUnAuthorizedPortrait'");
    target.mTvUnAuthorizedPortrait = finder.castView(view, R.id.tv_un_authorized_portrait, "field 'mTvUnAuthorizedPortrait'");
    view = finder.findRequiredView(source, R.id.rl_err_net, "field 'mRLErrNet'");
    target.mRLErrNet = view;
    view = finder.findRequiredView(source, R.id.func_item1, "field 'mFuncItem1' and method 'funcBtnClick'");
    target.mFuncItem1 = finder.castView(view, R.id.func_item1, "field 'mFuncItem1'");
    // castParam casts the tapped view to FunctionItem before it is passed on. This lets one
    // funcBtnClick serve all five shortcut items and still know which item, and so which Function,
    // was pressed.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.funcBtnClick(
            finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.func_item2, "field 'mFuncItem2' and method 'funcBtnClick'");
    target.mFuncItem2 = finder.castView(view, R.id.func_item2, "field 'mFuncItem2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.funcBtnClick(
            finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.func_item3, "field 'mFuncItem3' and method 'funcBtnClick'");
    target.mFuncItem3 = finder.castView(view, R.id.func_item3, "field 'mFuncItem3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.funcBtnClick(
            finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.func_item4, "field 'mFuncItem4' and method 'funcBtnClick'");
    target.mFuncItem4 = finder.castView(view, R.id.func_item4, "field 'mFuncItem4'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.funcBtnClick(
            finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0)
          );
        }
      });
    // The "more" item is bound to the FunctionItem field mFuncMore but calls startFunc rather than
    // funcBtnClick, so it opens the full function screen instead of one function.
    view = finder.findRequiredView(source, R.id.root_func_menu, "field 'mFuncMore' and method 'startFunc'");
    target.mFuncMore = finder.castView(view, R.id.root_func_menu, "field 'mFuncMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startFunc();
      }
    });
    view = finder.findRequiredView(source, R.id.func_item5, "field 'mFuncItem5' and method 'funcBtnClick'");
    target.mFuncItem5 = finder.castView(view, R.id.func_item5, "field 'mFuncItem5'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.funcBtnClick(
            finder.<FunctionItem>castParam(p0, "doClick", 0, "funcBtnClick", 0)
          );
        }
      });
    // These last three ids take only click handlers and fill no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.iv_portrait, "method 'openLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openLeft();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_add_device, "method 'addNewDevice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_err_net, "method 'refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.refresh();
      }
    });
  }

  /**
   * The base fields are cleared first, then every field assigned in bind is set to null, so the
   * fragment keeps no references into the old view tree. Listeners set in bind stay on those
   * views.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.mContainer = null;
    target.mTvTitleLocation = null;
    target.mTvInfoLocation = null;
    target.mIvMsg = null;
    target.mPrlDevice = null;
    target.mRLNoDevice = null;
    target.mSdDevicePortrait = null;
    target.mLLUnauthorizedDel = null;
    target.mPrlGuideBg = null;
    target.mTvNewMessageCount = null;
    target.mTvUnAuthorizedMap = null;
    target.mVBgTitleLocation = null;
    target.mVBgContentLocation = null;
    target.mIvFixWatchLocation = null;
    target.mTvUnAuthorizedPortrait = null;
    target.mRLErrNet = null;
    target.mFuncItem1 = null;
    target.mFuncItem2 = null;
    target.mFuncItem3 = null;
    target.mFuncItem4 = null;
    target.mFuncMore = null;
    target.mFuncItem5 = null;
  }
}
