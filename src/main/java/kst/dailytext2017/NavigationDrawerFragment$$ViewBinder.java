/*
 * Binds six views in NavigationDrawerFragment's layout to its annotated fields: the year-text
 * container, its header, text and verse text views, the menu ViewPager and the MaterialTabs strip.
 * unbind sets all six fields back to null.
 */
package kst.dailytext2017;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import io.karim.MaterialTabs;

public class NavigationDrawerFragment$$ViewBinder<T extends NavigationDrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error that names the field when no view with that id exists in
    // the inflated layout; castView then converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.ll_yeartext, "field 'llYeartext'");
    target.llYeartext = finder.castView(view, R.id.ll_yeartext, "field 'llYeartext'");
    view = finder.findRequiredView(source, R.id.tv_yeartext_header, "field 'tvYeartextHeader'");
    target.tvYeartextHeader = finder.castView(view, R.id.tv_yeartext_header, "field 'tvYeartextHeader'");
    view = finder.findRequiredView(source, R.id.tv_yeartext_text, "field 'tvYeartextText'");
    target.tvYeartextText = finder.castView(view, R.id.tv_yeartext_text, "field 'tvYeartextText'");
    view = finder.findRequiredView(source, R.id.tv_yeartext_verse, "field 'tvYeartextVerse'");
    target.tvYeartextVerse = finder.castView(view, R.id.tv_yeartext_verse, "field 'tvYeartextVerse'");
    view = finder.findRequiredView(source, R.id.menu_pager, "field 'mMenuPager'");
    target.mMenuPager = finder.castView(view, R.id.menu_pager, "field 'mMenuPager'");
    view = finder.findRequiredView(source, R.id.menu_tabs, "field 'mMenuTab'");
    target.mMenuTab = finder.castView(view, R.id.menu_tabs, "field 'mMenuTab'");
  }

  /**
   * Clearing the references here stops the fragment from keeping its views after they are
   * released.
   */
  @Override public void unbind(T target) {
    target.llYeartext = null;
    target.tvYeartextHeader = null;
    target.tvYeartextText = null;
    target.tvYeartextVerse = null;
    target.mMenuPager = null;
    target.mMenuTab = null;
  }
}
