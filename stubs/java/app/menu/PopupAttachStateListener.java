// Stand-in for AndroidX's cascading-menu attach-state listener: when the anchor leaves the
// window, the global-layout listener is removed.
package app.menu;

import android.view.View;

public final class PopupAttachStateListener implements View.OnAttachStateChangeListener {
    public final CascadingMenuPopup popup;

    public PopupAttachStateListener(int kind, CascadingMenuPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (popup.globalLayoutObserver != null) {
            if (!popup.globalLayoutObserver.isAlive()) {
                popup.globalLayoutObserver = v.getViewTreeObserver();
            }
            popup.globalLayoutObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
        }
        v.removeOnAttachStateChangeListener(this);
    }
}
