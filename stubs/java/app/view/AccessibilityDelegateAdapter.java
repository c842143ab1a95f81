// Stand-in for AndroidX's AccessibilityDelegateCompat.AccessibilityDelegateAdapter: a platform
// delegate that forwards to the helper.
package app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Only three callbacks are forwarded; AndroidX's adapter forwards every delegate callback to the
 * compat delegate.
 */
public final class AccessibilityDelegateAdapter extends View.AccessibilityDelegate {
    public final AccessibilityHelper helper;

    public AccessibilityDelegateAdapter(AccessibilityHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        helper.initializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        helper.initializeAccessibilityNodeInfo(host, AccessibilityNodeInfoCompat.wrap(info));
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return helper.performAccessibilityAction(host, action, args);
    }
}
