// Stand-in for AndroidX's MenuBuilder: its items, presenters and header title; addMenuPresenter
// adds a presenter, close(boolean) closes the menu and tells its presenters.
package app.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuBuilder implements Menu {
    public final Context context;
    public final ArrayList<MenuItem> items = new ArrayList<>();
    public final CopyOnWriteArrayList<WeakReference<MenuPresenter>> presenters = new CopyOnWriteArrayList<>();
    public CharSequence headerTitle;
    private boolean closing;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    /**
     * The context is ignored here, unlike AndroidX, which also initializes the presenter for this
     * menu.
     */
    public void addMenuPresenter(MenuPresenter presenter, Context context) {
        presenters.add(new WeakReference<>(presenter));
    }

    public void close(boolean allMenusAreClosing) {
        if (closing) {
            return;
        }
        closing = true;
        for (WeakReference<MenuPresenter> reference : presenters) {
            MenuPresenter presenter = reference.get();
            if (presenter == null) {
                presenters.remove(reference);
            } else {
                presenter.onCloseMenu(this, allMenusAreClosing);
            }
        }
        closing = false;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return add(0, 0, 0, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(context.getString(titleRes));
    }

    /**
     * groupId and order are dropped and items keep insertion order, unlike AndroidX, which groups
     * items and sorts them by order.
     */
    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(itemId, title, null);
        items.add(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(0, 0, 0, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        SubMenuBuilder subMenu = new SubMenuBuilder(context);
        MenuItemImpl item = new MenuItemImpl(itemId, title, subMenu);
        subMenu.item = item;
        items.add(item);
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, context.getString(titleRes));
    }

    /**
     * Adds nothing and returns 0 here, unlike the platform contract, which adds one item per
     * matching activity and returns their count.
     */
    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        items.remove(findItem(id));
    }

    /**
     * Group calls do nothing in this stub, unlike AndroidX, which applies them to every item of
     * the group.
     */
    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
    }

    @Override
    public boolean hasVisibleItems() {
        for (MenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void close() {
        close(true);
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
