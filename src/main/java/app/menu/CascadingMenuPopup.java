/*
 * Shows a menu and its submenus as a stack of popup windows, each submenu placed beside the row
 * that opened it. Menus added before show wait in pendingMenus; show opens them and hooks a layout
 * listener and an attach-state listener on the anchor. Each open popup is recorded in menus with
 * its window, menu and chosen side, and the last entry is the front-most. Closing a menu also
 * closes the one after it and removes its own entry. When none remain, the listeners are removed
 * and the dismiss listener is told.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fjolskylduoryggisverndar.maschvpn.R;


import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.menu.PopupLayoutListener;
import app.menu.PopupAttachStateListener;
import app.menu.CascadingMenuInfo;
import app.menu.MenuAdapter;
import app.menu.MenuBuilder;
import app.menu.MenuPopup;
import app.menu.MenuPresenterCallback;
import app.menu.MenuPresenter;
import app.menu.SubMenuBuilder;


public final class CascadingMenuPopup extends MenuPopup implements View.OnKeyListener, PopupWindow.OnDismissListener {
    /**
     * Told when a submenu opens and when the last menu closes; it may be null, and each use checks
     * for that.
     */
    public MenuPresenterCallback callback;
    public final Context context;
    public int anchorViewGravity;
    /**
     * The anchor captured by show. Its listeners are removed through this field, so a later
     * setAnchorView does not change which view they are removed from.
     */
    public View anchorOnShow;
    public View anchorView;
    public final int defStyleAttr;
    /**
     * Absolute gravity derived from gravity and the anchor's layout direction. Only setGravity and
     * setAnchorView recompute it, and it starts at 0.
     */
    public int dropDownGravity;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * When true, each popup closed by onCloseMenu loses its exit transition and animation.
     */
    public boolean exitTransitionDisabled;
    public boolean forceShowIcon;
    /**
     * The has-flags tell an offset of 0 set through the setters apart from no offset at all. Only
     * popups without a parent row view use these offsets.
     */
    public boolean hasHorizontalOffset;
    public boolean hasVerticalOffset;
    public int horizontalOffset;
    /**
     * Set through setShowTitle; together with a header title it adds a title row to the root
     * popup.
     */
    public boolean overlapAnchor;
    public final boolean overflowOnly;
    public final int menuMaxWidth;
    public int gravity;
    public final Handler handler = new Handler();
    /**
     * Menus added while nothing is showing; show opens them in order and then clears the list.
     */
    public final ArrayList pendingMenus = new ArrayList();
    /**
     * Open popups from the root to the front-most. Index 0 decides isShowing, and the last entry
     * is the parent for the next submenu.
     */
    public final ArrayList menus = new ArrayList();
    /**
     * Non-null while the layout listener is registered, and show adds the listener only when this
     * is null.
     */
    public ViewTreeObserver globalLayoutObserver;
    public int verticalOffset;
    public final PopupLayoutListener globalLayoutListener = new PopupLayoutListener(this, 0);
    public final PopupAttachStateListener attachStateListener = new PopupAttachStateListener(0, this);
    public final io.flutter.plugin.platform.StatusStreamHandler menuItemCallback = new io.flutter.plugin.platform.StatusStreamHandler(7, this);

    public CascadingMenuPopup(Context context, View anchorView, int defStyleAttr, boolean overflowOnly) {
        this.gravity = 0;
        this.context = context;
        this.anchorView = anchorView;
        this.defStyleAttr = defStyleAttr;
        this.overflowOnly = overflowOnly;
        this.forceShowIcon = false;
        // anchorViewGravity 1 means the next submenu opens to the right. An RTL anchor starts at 0
        // (left), and any other direction starts at 1.
        this.anchorViewGravity = anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0 : 1;
        Resources resources = context.getResources();
        // Caps each popup's width at half the screen width or the preference dialog width,
        // whichever is larger. Example: a screen 1080 pixels wide gives 540 unless the dimension
        // is larger.
        this.menuMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
    }

    @Override
    public final void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        ArrayList menuList = this.menus;
        // Entries are matched by identity, so a menu that is not open leaves everything unchanged.
        int menuIndex = -1;
        int i = menuList.size();

        for (int index = 0; index < i; ++index) {
            if (menu == ((CascadingMenuInfo) menuList.get(index)).menu) {
                menuIndex = index;
                break;
            }
        }

        if (menuIndex >= 0) {
            int nextIndex = menuIndex + 1;
            // The submenu directly after this menu is closed before this entry is removed, so
            // deeper levels go before their parent.
            if (nextIndex < menuList.size()) {
                ((CascadingMenuInfo) menuList.get(nextIndex)).menu.close(false);
            }

            CascadingMenuInfo removedInfo = (CascadingMenuInfo) menuList.remove(menuIndex);
            MenuBuilder removedMenu = removedInfo.menu;
            ListPopupWindow removedPopup = removedInfo.window;

            PopupWindow popupWindow = removedPopup.popup;
            CopyOnWriteArrayList presenters = removedMenu.presenters;
            Iterator iterator = presenters.iterator();

            // Clears weak references whose presenter is gone and the one that points at this
            // popup. The copy-on-write list allows removal during iteration because the iterator
            // walks a snapshot.
            while (iterator.hasNext()) {
                Reference reference = (WeakReference) iterator.next();
                MenuPresenter presenter = (MenuPresenter) reference.get();
                if (presenter == null || presenter == this) {
                    presenters.remove(reference);
                }
            }

            if (this.exitTransitionDisabled) {
                popupWindow.setExitTransition(null);
                popupWindow.setAnimationStyle(0);
            }

            // The entry is already removed, so if this dismissal reaches onDismiss, the menu is
            // not found and closed a second time.
            removedPopup.dismiss();
            i = menuList.size();
            // The side for the next submenu comes from the now-last open menu, or is reset from
            // the anchor's layout direction when none is left.
            if (i > 0) {
                this.anchorViewGravity = ((CascadingMenuInfo) menuList.get(i - 1)).position;
            } else {
                View anchor = this.anchorView;
                anchorViewGravity = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0 : 1;
            }

            if (i == 0) {
                // With the list empty this dismiss finds nothing to close. The following steps
                // remove what show registered and report the final close, and they expect show to
                // have set anchorOnShow and a dismiss listener to be set.
                this.dismiss();
                MenuPresenterCallback menuCallback = this.callback;
                if (menuCallback != null) {
                    menuCallback.onCloseMenu(menu, true);
                }

                ViewTreeObserver observer = this.globalLayoutObserver;
                if (observer != null) {
                    if (observer.isAlive()) {
                        this.globalLayoutObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
                    }

                    this.globalLayoutObserver = null;
                }

                this.anchorOnShow.removeOnAttachStateChangeListener(this.attachStateListener);
                this.dismissListener.onDismiss();
            } else if (allMenusAreClosing) {
                ((CascadingMenuInfo) menuList.get(0)).menu.close(false);
            }

        }
    }

    @Override
    public final boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        ArrayList menuList = this.menus;
        int i = 0;

        // A submenu that is already open only gets focus moved to its list, and no second popup is
        // made.
        for (int size = menuList.size(); i < size; ++i) {
            CascadingMenuInfo info = (CascadingMenuInfo) menuList.get(i);
            if (subMenu == info.menu) {
                info.window.dropDownList.requestFocus();
                return true;
            }
        }

        // A submenu with no visible items is not opened, and false is returned.
        if (subMenu.hasVisibleItems()) {
            this.addMenu(subMenu);
            MenuPresenterCallback callback = this.callback;
            if (callback != null) {
                callback.onOpenSubMenu(subMenu);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void show() {
        if (!this.isShowing()) {
            ArrayList pendingMenuList = this.pendingMenus;
            int i = 0;

            for (int size = pendingMenuList.size(); i < size; ++i) {
                MenuBuilder pendingMenu = (MenuBuilder) pendingMenuList.get(i);
                // Once the first pending menu's popup is up, isShowing turns true, so later
                // pending menus take the showing path of the icon check in showMenu.
                this.showMenu(pendingMenu);
            }

            pendingMenuList.clear();
            this.anchorOnShow = this.anchorView;
            if (this.anchorOnShow != null) {
                // The observer is fetched again on each show, but the listener is added only when
                // none was registered.
                boolean addListener = this.globalLayoutObserver == null;
                this.globalLayoutObserver = this.anchorOnShow.getViewTreeObserver();
                if (addListener) {
                    this.globalLayoutObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
                }

                this.anchorOnShow.addOnAttachStateChangeListener(this.attachStateListener);
            }

        }
    }

    @Override
    public final void dismiss() {
        ArrayList menuList = this.menus;
        int i = menuList.size();
        if (i > 0) {
            // The list is copied first so that entries removed while windows close do not disturb
            // the loop. Windows go from the front-most to the root.
            CascadingMenuInfo[] infos = (CascadingMenuInfo[]) menuList.toArray(new CascadingMenuInfo[i]);

            for (int index = i - 1; index >= 0; --index) {
                CascadingMenuInfo info = infos[index];
                if (info.window.popup.isShowing()) {
                    info.window.dismiss();
                }
            }

        }
    }

    @Override
    public final boolean flagActionItems() {
        return false;
    }

    @Override
    public final void updateMenuView() {
        ArrayList menuList = this.menus;

        for (Iterator iterator = menuList.iterator(); iterator.hasNext(); ) {
            ListAdapter adapter = ((CascadingMenuInfo) iterator.next()).window.dropDownList.getAdapter();
            // Once showMenu has added a title row, the adapter is wrapped in a
            // HeaderViewListAdapter, so the MenuAdapter is unwrapped before being notified.
            MenuAdapter menuAdapter = adapter instanceof HeaderViewListAdapter
                    ? (MenuAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                    : (MenuAdapter) adapter;
            menuAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final ListView getListView() {
        ArrayList menuList = this.menus;
        ListView listView = menuList.isEmpty() ? null : ((CascadingMenuInfo) menuList.get(menuList.size() - 1)).window.dropDownList;
        return listView;
    }

    @Override
    public final void setCallback(MenuPresenterCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean isShowing() {
        boolean showing = false;
        ArrayList menuList = this.menus;
        if (menuList.size() > 0) {
            ListPopupWindow menuPopup = ((CascadingMenuInfo) menuList.get(0)).window;

            showing = menuPopup.popup.isShowing();
        }

        return showing;
    }

    @Override
    public final void addMenu(MenuBuilder menu) {
        // This popup becomes a presenter of the menu, and onCloseMenu removes that registration
        // again.
        menu.addMenuPresenter(this, this.context);
        if (this.isShowing()) {
            this.showMenu(menu);
        } else {
            this.pendingMenus.add(menu);
        }

    }

    @Override
    public final void setAnchorView(View view) {
        if (this.anchorView != view) {
            this.anchorView = view;
            int currentGravity = this.gravity;
            // Gravity is made absolute with the new view's layout direction; setting the same view
            // again leaves it alone.
            this.dropDownGravity = Gravity.getAbsoluteGravity(currentGravity, view.getLayoutDirection());
        }
    }

    @Override
    public final void setForceShowIcon(boolean forceShow) {
        this.forceShowIcon = forceShow;
    }

    @Override
    public final void onDismiss() {
        ArrayList menuList = this.menus;
        int size = menuList.size();
        int i = 0;

        CascadingMenuInfo dismissedMenu;
        while (true) {
            // Finds the first entry, starting from the root, whose window is no longer showing and
            // closes its menu. Nothing happens while all windows are still up.
            if (i >= size) {
                dismissedMenu = null;
                break;
            }

            CascadingMenuInfo info = (CascadingMenuInfo) menuList.get(i);
            if (!info.window.popup.isShowing()) {
                dismissedMenu = info;
                break;
            }

            ++i;
        }

        if (dismissedMenu != null) {
            dismissedMenu.menu.close(false);
        }

    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Releasing the Menu key closes the whole cascade.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            View anchor = this.anchorView;
            // Needs an anchor view, because its layout direction turns gravity into an absolute
            // value.
            this.dropDownGravity = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
        }
    }

    @Override
    public final void setHorizontalOffset(int offset) {
        this.hasHorizontalOffset = true;
        this.horizontalOffset = offset;
    }

    @Override
    public final void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public final void setShowTitle(boolean overlap) {
        this.overlapAnchor = overlap;
    }

    @Override
    public final void setVerticalOffset(int offset) {
        this.hasVerticalOffset = true;
        this.verticalOffset = offset;
    }

    public final void showMenu(MenuBuilder menu) {
        Context context = this.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        MenuAdapter menuAdapter = new MenuAdapter(menu, inflater, this.overflowOnly, R.layout.abc_cascading_menu_item_layout);
        // A first popup with forceShowIcon forces icons on. A submenu shown while others are open
        // forces them only if some visible item has an icon. Otherwise the adapter's own setting
        // stays.
        if (this.isShowing() || !this.forceShowIcon) {
            if (this.isShowing()) {
                boolean hasIcon = false;
                int i = 0;

                for (int size = menu.items.size(); i < size; ++i) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible() && item.getIcon() != null) {
                        hasIcon = true;
                        break;
                    }
                }

                menuAdapter.forceShowIcon = hasIcon;
            }
        } else {
            menuAdapter.forceShowIcon = true;
        }

        // The content width is measured over the adapter's items and capped at menuMaxWidth; this
        // unpadded width is also used for placement below.
        int width = MenuPopup.measureIndividualMenuWidth(menuAdapter, context, this.menuMaxWidth);
        MenuPopupWindow listPopupWindow = new MenuPopupWindow(context, this.defStyleAttr);
        listPopupWindow.hoverListener = this.menuItemCallback;
        listPopupWindow.itemClickListener = this;
        listPopupWindow.popup.setOnDismissListener(this);
        listPopupWindow.dropDownAnchorView = this.anchorView;
        listPopupWindow.dropDownGravity = this.dropDownGravity;
        listPopupWindow.modal = true;
        listPopupWindow.popup.setFocusable(true);
        listPopupWindow.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        listPopupWindow.setAdapter(menuAdapter);
        Drawable popupBackground = listPopupWindow.popup.getBackground();
        Rect tempRect;
        if (popupBackground != null) {
            tempRect = listPopupWindow.tempRect;
            popupBackground.getPadding(tempRect);
            // The background padding widens the window. Example: content 400 wide with 16 padding
            // on each side gives 432.
            listPopupWindow.dropDownWidth = tempRect.left + tempRect.right + width;
        } else {
            listPopupWindow.dropDownWidth = width;
        }

        listPopupWindow.dropDownGravity = this.dropDownGravity;
        ArrayList menuList = this.menus;
        CascadingMenuInfo parentPopup;
        View parentItemView;
        // The parent is the front-most open menu. Its row whose submenu is this menu is located
        // and then mapped to the list child currently showing it.
        if (menuList.size() > 0) {
            parentPopup = (CascadingMenuInfo) menuList.get(menuList.size() - 1);
            MenuBuilder parentMenu = parentPopup.menu;
            MenuItem menuItem = null;
            int i = 0;

            for (int size = parentMenu.items.size(); i < size; ++i) {
                MenuItem item = parentMenu.getItem(i);
                if (item.hasSubMenu() && menu == item.getSubMenu()) {
                    menuItem = item;
                    break;
                }
            }

            if (menuItem == null) {
                parentItemView = null;
            } else {
                DropDownListView listView = parentPopup.window.dropDownList;
                ListAdapter adapter = listView.getAdapter();
                MenuAdapter parentAdapter;
                int headersCount;
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                    headersCount = headerAdapter.getHeadersCount();
                    parentAdapter = (MenuAdapter) headerAdapter.getWrappedAdapter();
                } else {
                    parentAdapter = (MenuAdapter) adapter;
                    headersCount = 0;
                }

                int count = parentAdapter.getCount();
                int itemIndex = -1;

                for (int position = 0; position < count; ++position) {
                    if (menuItem == parentAdapter.getItem(position)) {
                        itemIndex = position;
                        break;
                    }
                }

                if (itemIndex != -1) {
                    // Adapter position plus header rows minus the first visible position gives the
                    // child index. Example: item 5, one header and first visible 3 give child 3. A
                    // row scrolled off screen gives null, and the popup is then placed like a root
                    // menu.
                    int childIndex = itemIndex + headersCount - listView.getFirstVisiblePosition();
                    if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                        parentItemView = listView.getChildAt(childIndex);
                    } else {
                        parentItemView = null;
                    }
                } else {
                    parentItemView = null;
                }
            }
        } else {
            parentItemView = null;
            parentPopup = null;
        }

        if (parentItemView != null) {
            // Open the submenu beside the item of the parent menu, on the side that has room
            listPopupWindow.disableTouchModal();
            listPopupWindow.popup.setEnterTransition(null);
            View parentListView = ((CascadingMenuInfo) menuList.get(menuList.size() - 1)).window.dropDownList;
            int[] windowLocation = new int[2];
            parentListView.getLocationOnScreen(windowLocation);
            Rect displayFrame = new Rect();
            this.anchorOnShow.getWindowVisibleDisplayFrame(displayFrame);
            int nextGravity;
            // Side 1 means right. A submenu heading right stays right if it fits before the
            // display's right edge, and one heading left stays left if it fits at x 0 or more;
            // otherwise it switches. Example: parent at x 600, 300 wide, submenu 250, right edge
            // 1080: 1150 exceeds 1080, so it opens left.
            if (this.anchorViewGravity == 1) {
                if (windowLocation[0] + parentListView.getWidth() + width > displayFrame.right) {
                    nextGravity = 0;
                } else {
                    nextGravity = 1;
                }
            } else if (windowLocation[0] - width >= 0) {
                nextGravity = 0;
            } else {
                nextGravity = 1;
            }

            boolean showOnRight = nextGravity == 1;
            this.anchorViewGravity = nextGravity;
            int xOffset;
            int yOffset;
            // From Android O the parent row is the anchor, so the offsets start at 0. Older
            // versions measure the row's position relative to the original anchor instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                listPopupWindow.dropDownAnchorView = parentItemView;
                yOffset = 0;
                xOffset = 0;
            } else {
                int[] anchorLocation = new int[2];
                this.anchorView.getLocationOnScreen(anchorLocation);
                int[] itemLocation = new int[2];
                parentItemView.getLocationOnScreen(itemLocation);
                // With right gravity, both positions are taken from the right edges.
                if ((this.dropDownGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    anchorLocation[0] += this.anchorView.getWidth();
                    itemLocation[0] += parentItemView.getWidth();
                }

                xOffset = itemLocation[0] - anchorLocation[0];
                yOffset = itemLocation[1] - anchorLocation[1];
            }

            int horizontalPosition;
            // Example with left gravity, xOffset 0, a row 300 wide and a submenu 250 wide: opening
            // right gives 300 and opening left gives -250. With right gravity the roles swap:
            // right adds the submenu width, and left subtracts the row width.
            if ((this.dropDownGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                if (showOnRight) {
                    horizontalPosition = xOffset + width;
                } else {
                    width = parentItemView.getWidth();
                    horizontalPosition = xOffset - width;
                }
            } else if (showOnRight) {
                horizontalPosition = xOffset + parentItemView.getWidth();
            } else {
                horizontalPosition = xOffset - width;
            }

            listPopupWindow.dropDownHorizontalOffset = horizontalPosition;
            listPopupWindow.overlapAnchorSet = true;
            listPopupWindow.overlapAnchor = true;
            listPopupWindow.dropDownVerticalOffset = yOffset;
            listPopupWindow.dropDownVerticalOffsetSet = true;
        } else {
            // A root menu, or a submenu whose row is not on screen, uses the caller's offsets and
            // epicenter.
            if (this.hasHorizontalOffset) {
                listPopupWindow.dropDownHorizontalOffset = this.horizontalOffset;
            }

            if (this.hasVerticalOffset) {
                listPopupWindow.dropDownVerticalOffset = this.verticalOffset;
                listPopupWindow.dropDownVerticalOffsetSet = true;
            }

            Rect rect = this.epicenterBounds;
            Rect epicenterBounds;
            if (rect != null) {
                // This is a copy, so later changes to epicenterBounds do not reach this window.
                epicenterBounds = new Rect(rect);
            } else {
                epicenterBounds = null;
            }

            listPopupWindow.epicenterBounds = epicenterBounds;
        }

        // The entry records the side chosen above and is added before the window is shown.
        menuList.add(new CascadingMenuInfo(listPopupWindow, menu, this.anchorViewGravity));
        listPopupWindow.show();
        DropDownListView listView = listPopupWindow.dropDownList;
        // Lets a Menu-key release in this list close the cascade through onKey.
        listView.setOnKeyListener(this);
        // Only the root menu gets a title row, and only when overlapAnchor is set and there is a
        // header title. The popup is shown again after the header is added.
        if (parentPopup == null && this.overlapAnchor && menu.headerTitle != null) {
            FrameLayout headerView = (FrameLayout) inflater.inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
            TextView headerTitle = (TextView) headerView.findViewById(android.R.id.title);
            headerView.setEnabled(false);
            headerTitle.setText(menu.headerTitle);
            listView.addHeaderView(headerView, null, false);
            listPopupWindow.show();
        }
    }
}
