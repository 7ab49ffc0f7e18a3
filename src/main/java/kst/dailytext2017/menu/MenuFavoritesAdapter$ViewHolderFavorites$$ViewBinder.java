/*
 * Connects a favorites row holder to its layout. bind finds the required headline, title, note and
 * date TextViews and casts each one into the matching holder field. It then puts a debouncing
 * click listener on the row container that calls the holder's onClick, which reads the date text
 * set on that row.
 */
package kst.dailytext2017.menu;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import kst.dailytext2017.R;

public class MenuFavoritesAdapter$ViewHolderFavorites$$ViewBinder<T extends MenuFavoritesAdapter.ViewHolderFavorites> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_item_headline, "field 'itemHeadline'");
    target.itemHeadline = finder.castView(view, R.id.tv_item_headline, "field 'itemHeadline'");
    view = finder.findRequiredView(source, R.id.tv_item_title, "field 'itemTitle'");
    target.itemTitle = finder.castView(view, R.id.tv_item_title, "field 'itemTitle'");
    view = finder.findRequiredView(source, R.id.tv_item_note, "field 'itemNote'");
    target.itemNote = finder.castView(view, R.id.tv_item_note, "field 'itemNote'");
    view = finder.findRequiredView(source, R.id.tv_item_date, "field 'itemDate'");
    target.itemDate = finder.castView(view, R.id.tv_item_date, "field 'itemDate'");
    view = finder.findRequiredView(source, R.id.ll_favorites_item_container, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Clears the four text fields but leaves the click listener on the container view.
   */
  @Override public void unbind(T target) {
    target.itemHeadline = null;
    target.itemTitle = null;
    target.itemNote = null;
    target.itemDate = null;
  }
}
