/*
 * Binds the weekday row and the calendar grid of an inflated calendar page into the adapter's
 * fields, failing if either view id is missing, and clears both fields on unbind. Each bind
 * overwrites the references left by the page bound before.
 */
package cn.lorlemex.watch.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lorlemex.watch.R;

public class CalendarPagerAdapter$$ViewBinder<T extends cn.lorlemex.watch.ui.adapter.CalendarPagerAdapter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_calendar_weekday, "field 'mLLCalendarWeekday'");
    target.mLLCalendarWeekday = finder.castView(view, R.id.ll_calendar_weekday, "field 'mLLCalendarWeekday'");
    view = finder.findRequiredView(source, R.id.gv_calendar, "field 'mGVCalendar'");
    target.mGVCalendar = finder.castView(view, R.id.gv_calendar, "field 'mGVCalendar'");
  }

  @Override public void unbind(T target) {
    target.mLLCalendarWeekday = null;
    target.mGVCalendar = null;
  }
}
