package app.view;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.fjolskylduoryggisverndar.maschvpn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Finds the view in a hierarchy that has unhandled key listeners registered.
 */
public final class UnhandledKeyHandler {
    public static final ArrayList LISTENERS = new ArrayList<>();

    public WeakReference rootRef;

    /** Views that have listeners registered. */
    public WeakHashMap viewListeners;

    public SparseArray listenerTags;

    /**
     * Searches the children in reverse order first, then the listeners tagged on the view.
     */
    public final View dispatchUnhandledKey(View view, KeyEvent event) {

        // If there are no views to dispatch to, stop immediately.
        if (viewListeners == null || !viewListeners.containsKey(view)) return null;

        // Traverse the children in reverse order so that the last added view is checked first.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View consumer = dispatchUnhandledKey(viewGroup.getChildAt(i), event);
                // Depth-first, the first non-null result wins, so descendants are tried before the
                // view's own listeners.
                if (consumer != null) return consumer;
            }
        }

        ArrayList listeners = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
        // A view without the listener tag yields null, and the search continues with its previous
        // sibling.
        if (listeners == null) return null;
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(i)).onUnhandledKeyEvent(view, event)) return view;
        }
        return null;
    }
}
