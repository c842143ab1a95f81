// Stand-in for AndroidX's ListPopupWindow (obfuscated name): a PopupWindow z showing the list g_3
// of an adapter (a) beside its anchor p with the offsets i and j, gravity n and width h_3; d shows
// it, b makes it non-modal.
package l;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class l0_2 {
    public final Context context;
    public final PopupWindow z;
    public n0_2 g_3;
    public ListAdapter adapter;
    public int h_3 = -2;
    public int i;
    public int j;
    public boolean k;
    public boolean l;
    public boolean m;
    public int n;
    public View p;
    public AdapterView.OnItemClickListener q;
    public final Rect w = new Rect();
    public Rect x;
    public boolean y;
    public Object C;

    public l0_2(Context context, int defStyleAttr) {
        this.context = context;
        this.z = new PopupWindow(context, null, 0, defStyleAttr);
    }

    public void a(ListAdapter adapter) {
        this.adapter = adapter;
        if (g_3 != null) {
            g_3.setAdapter(adapter);
        }
    }

    public void b() {
        y = false;
        z.setTouchModal(false);
    }

    public void d() {
        if (g_3 == null) {
            g_3 = new n0_2(context);
            g_3.setAdapter(adapter);
            g_3.setOnItemClickListener(q);
            z.setContentView(g_3);
        }
        z.setWidth(h_3);
        z.setHeight(-2);
        z.setEpicenterBounds(x);
        if (z.isShowing()) {
            z.update(p, i, j, h_3, -1);
        } else {
            z.showAsDropDown(p, i, j, n);
        }
    }

    public void dismiss() {
        z.dismiss();
    }
}
