/*
 * Fills the day holder's two text fields from the row view and connects a tap on the row container
 * to the holder's onClick. The tap goes through a DebouncingOnClickListener, which drops taps that
 * arrive in quick succession. unbind clears only the two text fields; the container's click
 * listener stays attached.
 */
package kst.dailytext2017.menu;

import android.view.View;

public class MenuCalendarDaysAdapter$ViewHolderCalendarDays$$ViewBinder<T extends MenuCalendarDaysAdapter.ViewHolderCalendarDays> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.tv_item_day_number, "field 'dayNumber'");
    target.dayNumber = finder.castView(view, kst.dailytext2017.R.id.tv_item_day_number, "field 'dayNumber'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.tv_item_headline, "field 'dayHeadline'");
    target.dayHeadline = finder.castView(view, kst.dailytext2017.R.id.tv_item_headline, "field 'dayHeadline'");
    // The container is required too. A missing container reports "method 'onClick'" because it
    // backs the click handler, not a field.
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.ll_item_container, "method 'onClick'");
    ((android.view.View) view).setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View clicked
        ) {
          target.onClick(clicked);
        }
      });
  }

  @Override public void unbind(T target) {
    target.dayNumber = null;
    target.dayHeadline = null;
  }
}
