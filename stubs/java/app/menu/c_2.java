// Stand-in for AndroidX's cascading-menu global-layout listener (obfuscated name): dismisses the
// popups when the anchor is gone, else shows them again at the anchor's new place.
package app.menu;

import android.view.View;
import android.view.ViewTreeObserver;

public final class c_2 implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CascadingMenuPopup popup;

    public c_2(CascadingMenuPopup popup, int kind) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        if (!popup.k() || popup.menus.isEmpty()) {
            return;
        }
        View anchor = popup.anchorOnShow;
        if (anchor == null || !anchor.isShown()) {
            popup.dismiss();
            return;
        }
        for (Object info : popup.menus) {
            ((f_2) info).a.d();
        }
    }
}
