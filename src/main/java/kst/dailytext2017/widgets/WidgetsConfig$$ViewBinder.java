/*
 * Connects WidgetsConfig's toolbar, pager and tab fields to their layout views, and clears them
 * again. bind looks each id up with findRequiredView, which reports the quoted field name if the
 * view is absent, then casts it to the field's type. unbind sets the same three fields to null.
 */
package kst.dailytext2017.widgets;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import io.karim.MaterialTabs;

import kst.dailytext2017.R;

public class WidgetsConfig$$ViewBinder<T extends kst.dailytext2017.widgets.WidgetsConfig> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.widgets_pager, "field 'mWidgetsPager'");
    target.mWidgetsPager = finder.castView(view, R.id.widgets_pager, "field 'mWidgetsPager'");
    view = finder.findRequiredView(source, R.id.widgets_tabs, "field 'mWidgetsTab'");
    target.mWidgetsTab = finder.castView(view, R.id.widgets_tabs, "field 'mWidgetsTab'");
  }

  /**
   * Nulling the fields drops the references to the views once the target no longer needs them.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mWidgetsPager = null;
    target.mWidgetsTab = null;
  }
}
