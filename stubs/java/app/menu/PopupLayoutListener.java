// Stand-in for AndroidX's cascading-menu global-layout listener: dismisses the popups when the
// anchor is gone, else shows them again at the anchor's new place.
package app.menu;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CascadingMenuPopup popup;

    public PopupLayoutListener(CascadingMenuPopup popup, int kind) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        // AndroidX also returns when the first popup is modal; this stub does not.
        if (!popup.isShowing() || popup.menus.isEmpty()) {
            return;
        }
        View anchor = popup.anchorOnShow;
        if (anchor == null || !anchor.isShown()) {
            popup.dismiss();
            return;
        }
        for (Object info : popup.menus) {
            ((CascadingMenuInfo) info).window.show();
        }
    }
}
