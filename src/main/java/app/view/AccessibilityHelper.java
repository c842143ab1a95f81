/*
 * Forwards accessibility event and node-info setup to one shared platform delegate, and adds a
 * fallback for the clickable-span action when that delegate does not handle it. The fallback reads
 * two view tags: a list of registered actions, and a SparseArray that maps span ids to weak
 * references of ClickableSpan objects. A span is clicked only if it is still among the spans in
 * the host's current accessibility text. The bridge adapter receives this helper, so it sees the
 * delegate already assigned.
 */
package app.view;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.fjolskylduoryggisverndar.maschvpn.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import app.view.AccessibilityDelegateAdapter;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Forwards accessibility calls to a default {@link View.AccessibilityDelegate}.
 */
public class AccessibilityHelper {

    /**
     * A single platform delegate shared by every helper instance, giving the default framework
     * accessibility behavior.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE =
            new View.AccessibilityDelegate();
    /**
     * Final and bound to the shared default, so every method here forwards to the same delegate
     * object.
     */
    public final View.AccessibilityDelegate delegate = DEFAULT_DELEGATE;

    /**
     * Field order matters: delegate is assigned before bridge is built with this.
     */
    public final AccessibilityDelegateAdapter bridge = new AccessibilityDelegateAdapter(this);

    /**
     * Forwards to the delegate's onInitializeAccessibilityEvent.
     */
    public void initializeAccessibilityEvent(View host, AccessibilityEvent event) {
        delegate.onInitializeAccessibilityEvent(host, event);
    }

    /**
     * Forwards the wrapped node info to the delegate's onInitializeAccessibilityNodeInfo.
     */
    public void initializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // unwrap() hands the platform AccessibilityNodeInfo to the delegate, because the platform
        // delegate does not accept the compat wrapper.
        delegate.onInitializeAccessibilityNodeInfo(host, info.unwrap());
    }

    /**
     * Performs the action through the delegate; if not handled, clicks the clickable span
     * identified by the arguments when it is still part of the view's text.
     */
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The action list may be absent from the view, so a null tag becomes an empty list and
        // size() stays callable.
        List actions = (List) host.getTag(
                R.id.tag_accessibility_actions);
        if (actions == null) {
            actions = Collections.EMPTY_LIST;
        }
        // Looks up the matching action; the result is not used.
        for (int i = 0; i < actions.size()
                && ((AccessibilityActionCompat) actions.get(i)).getId() != action; i++) {
        }
        // The delegate always gets the first attempt, and its result is returned unchanged for
        // every action except the clickable-span one.
        boolean handled = delegate.performAccessibilityAction(host, action, args);
        // The fallback runs only when the delegate declined and the action id is the
        // clickable-span action resource.
        if (!handled && action == R.id.accessibility_action_clickable_span) {
            if (args != null) {
                // A missing id argument yields -1, which finds no span unless one was stored under
                // -1.
                int spanId = args.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", -1);
                SparseArray<WeakReference<ClickableSpan>> spans =
                        (SparseArray<WeakReference<ClickableSpan>>) host.getTag(
                                R.id.tag_accessibility_clickable_spans);
                if (spans != null) {
                    WeakReference<ClickableSpan> reference = spans.get(spanId);
                    if (reference != null) {
                        // The weak reference may already be cleared once the span is collected,
                        // which leads to the false result below.
                        ClickableSpan span = reference.get();
                        if (span != null) {
                            // The text is read from a fresh node info, so the check uses current
                            // content; if that text is not Spanned, textSpans stays null and the
                            // loop is skipped.
                            CharSequence text = host.createAccessibilityNodeInfo().getText();
                            ClickableSpan[] textSpans =
                                    text instanceof Spanned
                                            ? ((Spanned) text).getSpans(
                                            0, text.length(), ClickableSpan.class)
                                            : null;
                            for (int i = 0; textSpans != null && i < textSpans.length; i++) {
                                // Only a span still present in the text is clicked. For example,
                                // if id 3 maps to span A but the text now holds spans B and C,
                                // nothing is clicked and false is returned.
                                if (span.equals(textSpans[i])) {
                                    span.onClick(host);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Every path through the fallback that does not click reaches here.
            return false;
        }
        return handled;
    }
}
