// Stand-in for AndroidX's MenuAdapter: the visible items of a menu, each row inflated from the
// given layout; forceShowIcon reserves icon space.
package app.menu;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    public final MenuBuilder menu;
    public final LayoutInflater inflater;
    public final int layout;
    public boolean forceShowIcon;

    /**
     * overflowOnly is ignored, so all visible items are listed, unlike AndroidX, which lists only
     * the non-action items when it is true.
     */
    public MenuAdapter(MenuBuilder menu, LayoutInflater inflater, boolean overflowOnly, int layout) {
        this.menu = menu;
        this.inflater = inflater;
        this.layout = layout;
    }

    private ArrayList<MenuItem> visibleItems() {
        ArrayList<MenuItem> items = new ArrayList<>();
        for (MenuItem item : menu.items) {
            if (item.isVisible()) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public int getCount() {
        return visibleItems().size();
    }

    @Override
    public MenuItem getItem(int position) {
        return visibleItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        MenuItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.title)).setText(item.getTitle());
        ImageView icon = view.findViewById(android.R.id.icon);
        icon.setImageDrawable(item.getIcon());
        icon.setVisibility(item.getIcon() != null ? View.VISIBLE : forceShowIcon ? View.INVISIBLE : View.GONE);
        return view;
    }
}
