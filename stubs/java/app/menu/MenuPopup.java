// Stand-in for AndroidX's MenuPopup: the base of the cascading popup; measureIndividualMenuWidth
// measures the widest item.
package app.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public abstract class MenuPopup implements MenuPresenter, AdapterView.OnItemClickListener {
    public Rect epicenterBounds;

    public abstract boolean onSubMenuSelected(SubMenuBuilder subMenu);

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean flagActionItems();

    public abstract void updateMenuView();

    public abstract ListView getListView();

    public abstract void setCallback(MenuPresenterCallback callback);

    public abstract boolean isShowing();

    public abstract void addMenu(MenuBuilder menu);

    public abstract void setAnchorView(View anchor);

    public abstract void setForceShowIcon(boolean forceShowIcon);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int offset);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setShowTitle(boolean showTitle);

    public abstract void setVerticalOffset(int offset);

    /** Opens the submenu of a clicked item, or closes the whole menu after a plain item. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AndroidX hands the clicked item to its menu's performItemAction; this stub opens the
        // submenu itself or dismisses the popup.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getSubMenu() != null) {
            onSubMenuSelected((SubMenuBuilder) ((MenuItemImpl) item).getSubMenu());
        } else {
            dismiss();
        }
    }

    /** The widest item view of the adapter, at most maxWidth. */
    public static int measureIndividualMenuWidth(ListAdapter adapter, Context context, int maxWidth) {
        int widest = 0;
        View itemView = null;
        ViewGroup parent = new FrameLayout(context);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(unspecified, unspecified);
            int width = itemView.getMeasuredWidth();
            if (width >= maxWidth) {
                return maxWidth;
            }
            widest = Math.max(widest, width);
        }
        return widest;
    }
}
