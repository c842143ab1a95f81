// Stand-in for AndroidX's DropDownListView (obfuscated name): the list inside a popup.
package l;

import android.content.Context;
import android.widget.ListView;

public final class n0_2 extends ListView {
    public n0_2(Context context) {
        super(context);
    }
}
