/*
 * Extends the map fragment's binder. bind lets the parent bind its fields first, then looks up the
 * search box, search text, suggestion list, clear button and search bar container. Clicks on the
 * search text, clear button and back image are all routed to SearchAreaFragment.onClick. unbind
 * also calls the parent first and then nulls the five fields. Each listener passes the clicked
 * view through, so onClick tells the three apart by id.
 */
package cn.lorlemex.watch.ui.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapFragment$$ViewBinder;

// Generated code from Butter Knife. Do not modify!
public class SearchAreaFragment$$ViewBinder<T extends cn.lorlemex.watch.ui.fragment.SearchAreaFragment> extends BaseMapFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent first, so the map fragment's own fields are set before this fragment's fields.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.et_search_box, "field 'mEtSearchBox'");
    target.mEtSearchBox = finder.castView(view, R.id.et_search_box, "field 'mEtSearchBox'");
    view = finder.findRequiredView(source, R.id.tv_search, "field 'mTvSearch' and method 'onClick'");
    target.mTvSearch = finder.castView(view, R.id.tv_search, "field 'mTvSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // p0 is the clicked view; passing it on is what lets the single onClick switch on getId.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.lv_suggest, "field 'mLvSuggest'");
    target.mLvSuggest = finder.castView(view, R.id.lv_suggest, "field 'mLvSuggest'");
    view = finder.findRequiredView(source, R.id.ip_clear, "field 'mIpClear' and method 'onClick'");
    target.mIpClear = finder.castView(view, R.id.ip_clear, "field 'mIpClear'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.search_area, "field 'mSearchArea'");
    target.mSearchArea = finder.castView(view, R.id.search_area, "field 'mSearchArea'");
    // The back image has no field, only a click route.
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the five fields are cleared, and the click listeners stay on the views.
    super.unbind(target);

    target.mEtSearchBox = null;
    target.mTvSearch = null;
    target.mLvSuggest = null;
    target.mIpClear = null;
    target.mSearchArea = null;
  }
}
