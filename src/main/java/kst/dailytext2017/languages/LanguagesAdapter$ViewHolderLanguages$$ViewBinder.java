/*
 * Copies six views out of a language card's view tree into the fields of a
 * LanguagesAdapter.ViewHolderLanguages, and clears them again. For each view, bind asks the Finder
 * for a view that must be present, then casts it to the field's declared type; the quoted field
 * name is passed along for use in error messages. unbind nulls the same six fields so the holder
 * stops referencing those views.
 */
package kst.dailytext2017.languages;

import android.view.View;

public class LanguagesAdapter$ViewHolderLanguages$$ViewBinder<T extends LanguagesAdapter.ViewHolderLanguages> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * The order of lookups does not matter. Each pair reuses the local view only to carry one lookup
   * result into the matching cast, so a missing id fails at its own field.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.rl_languages_item, "field 'rlLanguagesItem'");
    target.rlLanguagesItem = finder.castView(view, kst.dailytext2017.R.id.rl_languages_item, "field 'rlLanguagesItem'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.tv_item_lang_code, "field 'tvItemLangCode'");
    target.tvItemLangCode = finder.castView(view, kst.dailytext2017.R.id.tv_item_lang_code, "field 'tvItemLangCode'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.tv_item_name_english, "field 'tvItemNameEnglish'");
    target.tvItemNameEnglish = finder.castView(view, kst.dailytext2017.R.id.tv_item_name_english, "field 'tvItemNameEnglish'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.tv_item_name, "field 'tvItemName'");
    target.tvItemName = finder.castView(view, kst.dailytext2017.R.id.tv_item_name, "field 'tvItemName'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.iv_item_download, "field 'ivItemDownload'");
    target.ivItemDownload = finder.castView(view, kst.dailytext2017.R.id.iv_item_download, "field 'ivItemDownload'");
    view = finder.findRequiredView(source, kst.dailytext2017.R.id.iv_item_clear, "field 'ivItemClear'");
    target.ivItemClear = finder.castView(view, kst.dailytext2017.R.id.iv_item_clear, "field 'ivItemClear'");
  }

  /**
   * Clears exactly the fields that bind set and nothing else.
   */
  @Override public void unbind(T target) {
    target.rlLanguagesItem = null;
    target.tvItemLangCode = null;
    target.tvItemNameEnglish = null;
    target.tvItemName = null;
    target.ivItemDownload = null;
    target.ivItemClear = null;
  }
}
