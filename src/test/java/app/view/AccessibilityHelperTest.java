/*
 * Tests two view helpers. The accessibility bridge must pass a plain click to the view's own
 * handling, and a clickable-span action to the span registered under the bundle's id in the view's
 * tag. It may do this only while the span is still in the text. The unhandled-key handler must ask
 * only the views it tracks, last child first, and return the first view whose listener consumes
 * the key.
 */
package app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fjolskylduoryggisverndar.maschvpn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {
    final List<String> clicks = new ArrayList<>();

    @Test
    public void actionsGoToTheDelegateThenToTheTaggedClickableSpan() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ClickableSpan span = new ClickableSpan() {
            @Override public void onClick(View widget) { clicks.add("span"); }
        };
        SpannableString text = new SpannableString("open the link");
        // The span covers link, characters 9 to 13 of the text.
        text.setSpan(span, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setOnClickListener(v -> clicks.add("view"));
        SparseArray<WeakReference<ClickableSpan>> spans = new SparseArray<>();
        // Span id 7 maps to a weak reference in the tagged SparseArray; the action's bundle
        // carries that id under ACCESSIBILITY_CLICKABLE_SPAN_ID.
        spans.put(7, new WeakReference<>(span));
        view.setTag(R.id.tag_accessibility_clickable_spans, spans);
        AccessibilityHelper helper = new AccessibilityHelper();
        view.setAccessibilityDelegate(helper.bridge);

        assertTrue(view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        Bundle args = new Bundle();
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", 7);
        assertTrue(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, args));
        // A bundle without the id finds no span, so the action is refused.
        assertFalse(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, new Bundle()));
        view.setText("plain text");
        // After setText replaces the text, the span is no longer part of it, so the same id is
        // refused.
        assertFalse(view.performAccessibilityAction(R.id.accessibility_action_clickable_span, args));
        assertEquals(List.of("view", "span"), clicks);
    }

    @Test
    public void unhandledKeySearchAsksTaggedListenersLastChildFirst() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView first = new TextView(RuntimeEnvironment.getApplication());
        TextView last = new TextView(RuntimeEnvironment.getApplication());
        root.addView(first);
        root.addView(last);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        UnhandledKeyHandler handler = new UnhandledKeyHandler();
        // With no map of tracked views, the search finds nothing.
        assertNull(handler.dispatchUnhandledKey(root, key));
        handler.viewListeners = new WeakHashMap();
        handler.viewListeners.put(root, Boolean.TRUE);
        handler.viewListeners.put(first, Boolean.TRUE);
        handler.viewListeners.put(last, Boolean.TRUE);
        // Tracked views with no listener tags, or a view that is not tracked, still yield null.
        assertNull(handler.dispatchUnhandledKey(root, key));
        assertNull(handler.dispatchUnhandledKey(new TextView(RuntimeEnvironment.getApplication()), key));

        first.setTag(R.id.tag_unhandled_key_listeners, keyListeners("first", true));
        last.setTag(R.id.tag_unhandled_key_listeners, keyListeners("last", false));
        root.setTag(R.id.tag_unhandled_key_listeners, keyListeners("root", true));
        // Children are asked last first: the last view's listener runs but declines, and the first
        // view's listener consumes the key. So first is returned, and root is never asked.
        assertEquals(first, handler.dispatchUnhandledKey(root, key));
        assertEquals(List.of("last", "first"), clicks);
    }

    ArrayList<ViewCompat.OnUnhandledKeyEventListenerCompat> keyListeners(String name, boolean handles) {
        ArrayList<ViewCompat.OnUnhandledKeyEventListenerCompat> listeners = new ArrayList<>();
        // Each listener records its name first, because add on an ArrayList always returns true,
        // and then consumes the event only when handles is true and the key is A.
        listeners.add((v, event) -> clicks.add(name) && handles && event.getKeyCode() == KeyEvent.KEYCODE_A);
        return listeners;
    }
}
