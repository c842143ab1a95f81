// Stand-in for AndroidX's MenuBuilder (obfuscated name): f its items, r its presenters, l its
// header title; b adds a presenter, c closes the menu and tells its presenters.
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

public class j_2 implements Menu {
    public final Context context;
    public final ArrayList<MenuItem> f = new ArrayList<>();
    public final CopyOnWriteArrayList<WeakReference<p_2>> r = new CopyOnWriteArrayList<>();
    public CharSequence l;
    private boolean closing;

    public j_2(Context context) {
        this.context = context;
    }

    public void b(p_2 presenter, Context context) {
        r.add(new WeakReference<>(presenter));
    }

    public void c(boolean allMenusAreClosing) {
        if (closing) {
            return;
        }
        closing = true;
        for (WeakReference<p_2> reference : r) {
            p_2 presenter = reference.get();
            if (presenter == null) {
                r.remove(reference);
            } else {
                presenter.a(this, allMenusAreClosing);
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

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        MenuItemImpl item = new MenuItemImpl(itemId, title, null);
        f.add(item);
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
        t_2 subMenu = new t_2(context);
        MenuItemImpl item = new MenuItemImpl(itemId, title, subMenu);
        subMenu.item = item;
        f.add(item);
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        return 0;
    }

    @Override
    public void removeItem(int id) {
        f.remove(findItem(id));
    }

    @Override
    public void removeGroup(int groupId) {
    }

    @Override
    public void clear() {
        f.clear();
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
        for (MenuItem item : f) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (MenuItem item : f) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return f.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return f.get(index);
    }

    @Override
    public void close() {
        c(true);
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
