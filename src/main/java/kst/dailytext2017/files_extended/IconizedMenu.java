/*
 * Wraps a support-library MenuBuilder and MenuPopupHelper so that a menu appears as a popup at the
 * anchor view, with icons shown. Callers inflate items into getMenu using getMenuInflater, then
 * call show.
 */
package kst.dailytext2017.files_extended;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * A popup menu anchored to a view that shows the items' icons beside their titles.
 */
public class IconizedMenu {

    private final Context context;
    private final MenuBuilder menu;
    private final MenuPopupHelper popup;

    public IconizedMenu(Context context, View anchor) {
        this.context = context;
        menu = new MenuBuilder(context);
        popup = new MenuPopupHelper(context, menu, anchor);
        // Popup menus hide item icons by default; this turns them on.
        popup.setForceShowIcon(true);
    }

    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(context);
    }

    public Menu getMenu() {
        return menu;
    }

    public void show() {
        popup.show();
    }
}
