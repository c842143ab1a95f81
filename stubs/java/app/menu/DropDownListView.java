// Stand-in for AndroidX's DropDownListView: the list inside a popup.
package app.menu;

import android.content.Context;
import android.widget.ListView;

public final class DropDownListView extends ListView {
    public DropDownListView(Context context) {
        super(context);
    }
}
