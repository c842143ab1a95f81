// Stand-in for AndroidX's AccessibilityDelegateCompat bridge (obfuscated name): a platform
// delegate that forwards to the helper.
package app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class a_2 extends View.AccessibilityDelegate {
    public final AccessibilityHelper helper;

    public a_2(AccessibilityHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        helper.initializeAccessibilityEvent(host, event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        helper.initializeAccessibilityNodeInfo(host, new e0.f_2(info));
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return helper.performAccessibilityAction(host, action, args);
    }
}
