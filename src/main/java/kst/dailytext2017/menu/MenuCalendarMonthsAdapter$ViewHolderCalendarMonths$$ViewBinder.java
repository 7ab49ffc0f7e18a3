/*
 * Connects a calendar month row holder to its layout. bind finds the required name TextView and
 * casts it into the holder's field, then puts a debouncing click listener on the item container
 * that calls the holder's onClick.
 */
package kst.dailytext2017.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import kst.dailytext2017.R;

public class MenuCalendarMonthsAdapter$ViewHolderCalendarMonths$$ViewBinder<T extends MenuCalendarMonthsAdapter.ViewHolderCalendarMonths> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_name, "field 'monthsName'");
    target.monthsName = finder.castView(view, R.id.tv_item_name, "field 'monthsName'");
    view = finder.findRequiredView(source, R.id.ll_item_container, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Only the name field is cleared here; the click listener set in bind stays on the container
   * view.
   */
  @Override public void unbind(T target) {
    target.monthsName = null;
  }
}
