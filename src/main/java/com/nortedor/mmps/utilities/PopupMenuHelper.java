/*
 * Shows a popup menu anchored to a view, built on the support library's MenuBuilder and
 * MenuPopupHelper, with item icons always shown. A caller fills getMenu(), typically through
 * getMenuInflater(), sets the two optional listeners and then calls show(). The builder reports
 * item taps to onMenuItemSelected, which forwards them to the item listener. The popup helper
 * reports closing to onCloseMenu and submenu requests to onOpenSubMenu.
 */
package com.nortedor.mmps.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenuHelper implements MenuBuilder.Callback, MenuPresenter.Callback {
    private Context context;
    private MenuBuilder menu;
    private View anchorView;
    private OnMenuDismissListener dismissListener;
    private OnMenuItemClickListener itemClickListener;
    private MenuPopupHelper menuPopup;

    @SuppressLint("RestrictedApi")
    public PopupMenuHelper(Context context, View anchorView) {
        this.context = context;
        menu = new MenuBuilder(context);
        // Registering this object as the builder callback is what routes item taps to
        // onMenuItemSelected.
        menu.setCallback(this);
        this.anchorView = anchorView;
        menuPopup = new MenuPopupHelper(context, menu, anchorView);
        // The presenter callback routes close and submenu events to onCloseMenu and onOpenSubMenu.
        menuPopup.setPresenterCallback(this);
        menuPopup.setForceShowIcon(true);
    }

    public Menu getMenu() {
        return menu;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // The dismiss listener runs on every close notification, whatever the value of
        // allMenusAreClosing.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }

    }

    public void setOnMenuDismissListener(OnMenuDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        if (itemClickListener != null) {
            return itemClickListener.onMenuItemClick(menuItem);
        }
        // With no item listener set, false reports the tap as not handled.
        return false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        // A null submenu is reported as not handled. A submenu with no visible items is reported
        // as handled but shows nothing.
        if (subMenu == null) {
            return false;
        }
        if (!subMenu.hasVisibleItems()) {
            return true;
        }

        // create and show popup
        MenuPopupHelper subPopup = new MenuPopupHelper(context, subMenu, anchorView);
        subPopup.show();
        return true;
    }

    @SuppressLint("RestrictedApi")
    public MenuInflater getMenuInflater() {
        // Returns a new inflater on each call; inflate into getMenu() before show() so the items
        // appear.
        return new SupportMenuInflater(context);
    }

    @SuppressLint("RestrictedApi")
    public void show() {
        menuPopup.show();
    }


    public interface OnMenuDismissListener {
        void onDismiss(PopupMenuHelper popupMenu);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
