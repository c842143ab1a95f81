// Stand-in for AndroidX's AccessibilityNodeInfoCompat (obfuscated name): a is the platform node
// info.
package e0;

import android.view.accessibility.AccessibilityNodeInfo;

public final class f_2 {
    public final AccessibilityNodeInfo a;

    public f_2(AccessibilityNodeInfo info) {
        this.a = info;
    }
}
