// Stand-in for AndroidX's SubMenuBuilder: a menu opened from an item.
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public final class SubMenuBuilder extends MenuBuilder implements SubMenu {
    public MenuItem item;

    public SubMenuBuilder(Context context) {
        super(context);
    }

    @Override
    public SubMenu setHeaderTitle(int titleRes) {
        return setHeaderTitle(context.getString(titleRes));
    }

    @Override
    public SubMenu setHeaderTitle(CharSequence title) {
        headerTitle = title;
        return this;
    }

    /**
     * Header icon, header view and icon resource are ignored here, unlike AndroidX, which applies
     * them.
     */
    @Override
    public SubMenu setHeaderIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setHeaderIcon(Drawable icon) {
        return this;
    }

    @Override
    public SubMenu setHeaderView(View view) {
        return this;
    }

    @Override
    public void clearHeader() {
        headerTitle = null;
    }

    @Override
    public SubMenu setIcon(int iconRes) {
        return this;
    }

    @Override
    public SubMenu setIcon(Drawable icon) {
        item.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem getItem() {
        return item;
    }
}
