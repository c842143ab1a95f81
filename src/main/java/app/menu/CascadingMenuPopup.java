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

import app.menu.c_2;
import app.menu.d_2;
import app.menu.f_2;
import app.menu.h_2;
import app.menu.j_2;
import app.menu.l_2;
import app.menu.o;
import app.menu.p_2;
import app.menu.t_2;

import l.l0_2;
import l.n0_2;
import l.o0_2;

/**
 * Shows a menu and its submenus as a stack of popups. menus lists the shown popups from the root
 * to the deepest; pendingMenus holds menus added before the first show.
 */
public final class CascadingMenuPopup extends l_2 implements View.OnKeyListener, PopupWindow.OnDismissListener {
    public o callback;
    public final Context context;
    public int anchorViewGravity;
    public View anchorOnShow;
    public View anchorView;
    public final int defStyleAttr;
    public int dropDownGravity;
    public PopupWindow.OnDismissListener dismissListener;
    public boolean exitTransitionDisabled;
    public boolean forceShowIcon;
    public boolean hasHorizontalOffset;
    public boolean hasVerticalOffset;
    public int horizontalOffset;
    public boolean overlapAnchor;
    public final boolean overflowOnly;
    public final int menuMaxWidth;
    public int gravity;
    public final Handler handler = new Handler();
    public final ArrayList pendingMenus = new ArrayList();
    public final ArrayList menus = new ArrayList();
    public ViewTreeObserver globalLayoutObserver;
    public int verticalOffset;
    public final c_2 globalLayoutListener = new c_2(this, 0);
    public final d_2 attachStateListener = new d_2(0, this);
    public final io.flutter.plugin.platform.j_2 menuItemCallback = new io.flutter.plugin.platform.j_2(7, this);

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
        // Popup width is capped at half the screen width, but never below the preference-dialog
        // width dimension. For example, a 1080px-wide screen gives 540 unless that dimension is
        // larger.
        this.menuMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
    }

    @Override
    public final void a(j_2 menu, boolean allMenusAreClosing) {
        ArrayList menuList = this.menus;
        int menuIndex = -1;
        int i = menuList.size();

        for (int index = 0; index < i; ++index) {
            if (menu == ((f_2) menuList.get(index)).b) {
                menuIndex = index;
                break;
            }
        }

        if (menuIndex >= 0) {
            int nextIndex = menuIndex + 1;
            if (nextIndex < menuList.size()) {
                ((f_2) menuList.get(nextIndex)).b.c(false);
            }

            f_2 removedInfo = (f_2) menuList.remove(menuIndex);
            j_2 removedMenu = removedInfo.b;
            l0_2 removedPopup = removedInfo.a;

            PopupWindow popupWindow = removedPopup.z;
            CopyOnWriteArrayList presenters = removedMenu.r;
            Iterator iterator = presenters.iterator();

            // Removes dead weak references and this presenter from the closed menu.
            // CopyOnWriteArrayList allows removal while the list is being iterated.
            while (iterator.hasNext()) {
                Reference reference = (WeakReference) iterator.next();
                p_2 presenter = (p_2) reference.get();
                if (presenter == null || presenter == this) {
                    presenters.remove(reference);
                }
            }

            if (this.exitTransitionDisabled) {
                popupWindow.setExitTransition(null);
                popupWindow.setAnimationStyle(0);
            }

            removedPopup.dismiss();
            i = menuList.size();
            // The next submenu's direction follows the popup now on top, or resets from the layout
            // direction when none remain.
            if (i > 0) {
                this.anchorViewGravity = ((f_2) menuList.get(i - 1)).c;
            } else {
                View anchor = this.anchorView;
                anchorViewGravity = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? 0 : 1;
            }

            // The last popup is gone, so the callback is told that all menus are closing and the
            // listeners added in d() are removed. anchorOnShow must have been set by d().
            if (i == 0) {
                this.dismiss();
                o menuCallback = this.callback;
                if (menuCallback != null) {
                    menuCallback.a(menu, true);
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
                ((f_2) menuList.get(0)).b.c(false);
            }

        }
    }

    @Override
    public final boolean c(t_2 subMenu) {
        ArrayList menuList = this.menus;
        int i = 0;

        for (int size = menuList.size(); i < size; ++i) {
            f_2 info = (f_2) menuList.get(i);
            if (subMenu == info.b) {
                info.a.g_3.requestFocus();
                return true;
            }
        }

        if (subMenu.hasVisibleItems()) {
            this.l(subMenu);
            o callback = this.callback;
            if (callback != null) {
                callback.i(subMenu);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void d() {
        if (!this.k()) {
            ArrayList pendingMenuList = this.pendingMenus;
            int i = 0;

            for (int size = pendingMenuList.size(); i < size; ++i) {
                j_2 pendingMenuListElement = (j_2) pendingMenuList.get(i);
                this.showMenu(pendingMenuListElement);
            }

            pendingMenuList.clear();
            this.anchorOnShow = this.anchorView;
            if (this.anchorOnShow != null) {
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
            // Iterates over a snapshot array so the loop is unaffected if menus changes while the
            // popups close. The deepest popup closes first.
            f_2[] infos = (f_2[]) menuList.toArray(new f_2[i]);

            for (int index = i - 1; index >= 0; --index) {
                f_2 info = infos[index];
                if (info.a.z.isShowing()) {
                    info.a.dismiss();
                }
            }

        }
    }

    @Override
    public final boolean j() {
        return false;
    }

    @Override
    public final void f() {
        ArrayList menuList = this.menus;

        for (Iterator iterator = menuList.iterator(); iterator.hasNext(); ) {
            // An adapter becomes wrapped in a HeaderViewListAdapter once showMenu adds a title
            // header.
            ListAdapter adapter = ((f_2) iterator.next()).a.g_3.getAdapter();
            h_2 menuAdapter = adapter instanceof HeaderViewListAdapter
                    ? (h_2) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
                    : (h_2) adapter;
            menuAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public final ListView g() {
        ArrayList menuList = this.menus;
        // The deepest shown popup's list, or null when nothing is shown.
        ListView listView = menuList.isEmpty() ? null : ((f_2) menuList.get(menuList.size() - 1)).a.g_3;
        return listView;
    }

    @Override
    public final void h(o callback) {
        this.callback = callback;
    }

    @Override
    public final boolean k() {
        boolean showing = false;
        ArrayList menuList = this.menus;
        if (menuList.size() > 0) {
            l0_2 menuPopup = ((f_2) menuList.get(0)).a;

            showing = menuPopup.z.isShowing();
        }

        return showing;
    }

    @Override
    public final void l(j_2 menu) {
        menu.b(this, this.context);
        if (this.k()) {
            this.showMenu(menu);
        } else {
            this.pendingMenus.add(menu);
        }

    }

    @Override
    public final void n(View view) {
        if (this.anchorView != view) {
            this.anchorView = view;
            int currentGravity = this.gravity;
            this.dropDownGravity = Gravity.getAbsoluteGravity(currentGravity, view.getLayoutDirection());
        }
    }

    @Override
    public final void o(boolean forceShow) {
        this.forceShowIcon = forceShow;
    }

    @Override
    public final void onDismiss() {
        ArrayList menuList = this.menus;
        int size = menuList.size();
        int i = 0;

        f_2 dismissedMenu;
        while (true) {
            if (i >= size) {
                dismissedMenu = null;
                break;
            }

            f_2 info = (f_2) menuList.get(i);
            if (!info.a.z.isShowing()) {
                dismissedMenu = info;
                break;
            }

            ++i;
        }

        if (dismissedMenu != null) {
            dismissedMenu.b.c(false);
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
    public final void p(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            View anchor = this.anchorView;
            this.dropDownGravity = Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection());
        }
    }

    @Override
    public final void q(int offset) {
        this.hasHorizontalOffset = true;
        this.horizontalOffset = offset;
    }

    @Override
    public final void r(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public final void s(boolean overlap) {
        this.overlapAnchor = overlap;
    }

    @Override
    public final void t(int offset) {
        this.hasVerticalOffset = true;
        this.verticalOffset = offset;
    }

    public final void showMenu(j_2 menu) {
        Context context = this.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        h_2 menuAdapter = new h_2(menu, inflater, this.overflowOnly, R.layout.abc_cascading_menu_item_layout);
        // forceShowIcon always reserves icon space for the first popup. Once the cascade is
        // showing, icon space is reserved only if some visible item has an icon.
        if (this.k() || !this.forceShowIcon) {
            if (this.k()) {
                boolean hasIcon = false;
                int i = 0;

                for (int size = menu.f.size(); i < size; ++i) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible() && item.getIcon() != null) {
                        hasIcon = true;
                        break;
                    }
                }

                menuAdapter.g = hasIcon;
            }
        } else {
            menuAdapter.g = true;
        }

        int width = l_2.m(menuAdapter, context, this.menuMaxWidth);
        o0_2 listPopupWindow = new o0_2(context, this.defStyleAttr);
        listPopupWindow.C = this.menuItemCallback;
        listPopupWindow.q = this;
        listPopupWindow.z.setOnDismissListener(this);
        listPopupWindow.p = this.anchorView;
        listPopupWindow.n = this.dropDownGravity;
        listPopupWindow.y = true;
        listPopupWindow.z.setFocusable(true);
        listPopupWindow.z.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        listPopupWindow.a(menuAdapter);
        Drawable popupBackground = listPopupWindow.z.getBackground();
        Rect tempRect;
        // The background's padding is added so the content keeps the width that was measured for
        // it.
        if (popupBackground != null) {
            tempRect = listPopupWindow.w;
            popupBackground.getPadding(tempRect);
            listPopupWindow.h_3 = tempRect.left + tempRect.right + width;
        } else {
            listPopupWindow.h_3 = width;
        }

        listPopupWindow.n = this.dropDownGravity;
        ArrayList menuList = this.menus;
        f_2 parentPopup;
        View parentItemView;
        if (menuList.size() > 0) {
            parentPopup = (f_2) menuList.get(menuList.size() - 1);
            j_2 parentMenu = parentPopup.b;
            MenuItem menuItem = null;
            int i = 0;

            // Finds the parent item that opens this submenu and then its row view. Without that
            // row, the submenu is placed like a root popup.
            for (int size = parentMenu.f.size(); i < size; ++i) {
                MenuItem item = parentMenu.getItem(i);
                if (item.hasSubMenu() && menu == item.getSubMenu()) {
                    menuItem = item;
                    break;
                }
            }

            if (menuItem == null) {
                parentItemView = null;
            } else {
                n0_2 listView = parentPopup.a.g_3;
                ListAdapter adapter = listView.getAdapter();
                h_2 parentAdapter;
                int headersCount;
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                    headersCount = headerAdapter.getHeadersCount();
                    parentAdapter = (h_2) headerAdapter.getWrappedAdapter();
                } else {
                    parentAdapter = (h_2) adapter;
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
                    // child index. For example, item 3 with 1 header and first visible 2 gives
                    // child 2. A row scrolled out of view yields null.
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
            listPopupWindow.b();
            // The submenu appears without an enter animation.
            listPopupWindow.z.setEnterTransition(null);
            View parentListView = ((f_2) menuList.get(menuList.size() - 1)).a.g_3;
            int[] windowLocation = new int[2];
            parentListView.getLocationOnScreen(windowLocation);
            Rect displayFrame = new Rect();
            this.anchorOnShow.getWindowVisibleDisplayFrame(displayFrame);
            int nextGravity;
            // The current direction is kept unless the screen has no room. For example, parent at
            // x=600, width 300 and submenu 250 against a display right edge of 1080: 1150 > 1080,
            // so the submenu switches to the left.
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
            // From API 26 the submenu is anchored directly on the parent row. Older versions
            // compute offsets from the original anchor, measured between right edges when the
            // gravity is right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                listPopupWindow.p = parentItemView;
                yOffset = 0;
                xOffset = 0;
            } else {
                int[] anchorLocation = new int[2];
                this.anchorView.getLocationOnScreen(anchorLocation);
                int[] itemLocation = new int[2];
                parentItemView.getLocationOnScreen(itemLocation);
                if ((this.dropDownGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                    anchorLocation[0] += this.anchorView.getWidth();
                    itemLocation[0] += parentItemView.getWidth();
                }

                xOffset = itemLocation[0] - anchorLocation[0];
                yOffset = itemLocation[1] - anchorLocation[1];
            }

            int horizontalPosition;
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

            listPopupWindow.i = horizontalPosition;
            listPopupWindow.m = true;
            listPopupWindow.l = true;
            listPopupWindow.j = yOffset;
            listPopupWindow.k = true;
        } else {
            // Without a parent row, the popup uses the configured offsets and a copy of the
            // epicenter bounds.
            if (this.hasHorizontalOffset) {
                listPopupWindow.i = this.horizontalOffset;
            }

            if (this.hasVerticalOffset) {
                listPopupWindow.j = this.verticalOffset;
                listPopupWindow.k = true;
            }

            Rect rect = this.e;
            Rect epicenterBounds;
            if (rect != null) {
                epicenterBounds = new Rect(rect);
            } else {
                epicenterBounds = null;
            }

            listPopupWindow.x = epicenterBounds;
        }

        // The entry records the direction used; a() restores it when deeper menus close.
        menuList.add(new f_2(listPopupWindow, menu, this.anchorViewGravity));
        listPopupWindow.d();
        n0_2 listView = listPopupWindow.g_3;
        listView.setOnKeyListener(this);
        // A title header is added only to the root popup, only with overlapAnchor and only when
        // the menu has a title. It cannot be selected, and d() runs again so the header is shown.
        if (parentPopup == null && this.overlapAnchor && menu.l != null) {
            FrameLayout headerView = (FrameLayout) inflater.inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
            TextView headerTitle = (TextView) headerView.findViewById(android.R.id.title);
            headerView.setEnabled(false);
            headerTitle.setText(menu.l);
            listView.addHeaderView(headerView, null, false);
            listPopupWindow.d();
        }
    }
}
