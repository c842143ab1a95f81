// Stand-in for AndroidX's MenuPopupWindow (obfuscated name): C is its item-hover callback.
package l;

import android.content.Context;

public final class o0_2 extends l0_2 {
    public o0_2(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
    }
}
