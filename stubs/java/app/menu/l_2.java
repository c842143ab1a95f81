// Stand-in for AndroidX's MenuPopup (obfuscated name): the base of the cascading popup; m measures
// the widest item, e holds the epicenter bounds.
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

public abstract class l_2 implements p_2, AdapterView.OnItemClickListener {
    public Rect e;

    public abstract boolean c(t_2 subMenu);

    public abstract void d();

    public abstract void dismiss();

    public abstract boolean j();

    public abstract void f();

    public abstract ListView g();

    public abstract void h(o callback);

    public abstract boolean k();

    public abstract void l(j_2 menu);

    public abstract void n(View anchor);

    public abstract void o(boolean forceShowIcon);

    public abstract void p(int gravity);

    public abstract void q(int offset);

    public abstract void r(PopupWindow.OnDismissListener listener);

    public abstract void s(boolean showTitle);

    public abstract void t(int offset);

    /** Opens the submenu of a clicked item, or closes the whole menu after a plain item. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof MenuItemImpl && ((MenuItemImpl) item).getSubMenu() != null) {
            c((t_2) ((MenuItemImpl) item).getSubMenu());
        } else {
            dismiss();
        }
    }

    /** The widest item view of the adapter, at most maxWidth. */
    public static int m(ListAdapter adapter, Context context, int maxWidth) {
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
