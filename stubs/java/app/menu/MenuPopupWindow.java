// Stand-in for AndroidX's MenuPopupWindow, with its item-hover callback.
package app.menu;

import android.content.Context;

public final class MenuPopupWindow extends ListPopupWindow {
    public MenuPopupWindow(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }
}
