// Stand-in for AndroidX's ListPopupWindow: a PopupWindow showing the list of an adapter beside
// its anchor, with the offsets, gravity and width that its owner sets; show shows it,
// disableTouchModal makes it non-modal.
package app.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

public class ListPopupWindow {
    public final Context context;
    public final PopupWindow popup;
    public DropDownListView dropDownList;
    public ListAdapter adapter;
    public int dropDownWidth = -2;
    public int dropDownHorizontalOffset;
    public int dropDownVerticalOffset;
    public boolean dropDownVerticalOffsetSet;
    public boolean overlapAnchor;
    public boolean overlapAnchorSet;
    public int dropDownGravity;
    public View dropDownAnchorView;
    public AdapterView.OnItemClickListener itemClickListener;
    public final Rect tempRect = new Rect();
    public Rect epicenterBounds;
    public boolean modal;
    public Object hoverListener;

    public ListPopupWindow(Context context, int defStyleAttr) {
        this.context = context;
        this.popup = new PopupWindow(context, null, 0, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (dropDownList != null) {
            dropDownList.setAdapter(adapter);
        }
    }

    public void disableTouchModal() {
        modal = false;
        popup.setTouchModal(false);
    }

    public void show() {
        if (dropDownList == null) {
            dropDownList = new DropDownListView(context);
            dropDownList.setAdapter(adapter);
            dropDownList.setOnItemClickListener(itemClickListener);
            popup.setContentView(dropDownList);
        }
        popup.setWidth(dropDownWidth);
        // Height is always wrap content here, unlike AndroidX, which measures the list and fits it
        // to the space beside the anchor.
        popup.setHeight(-2);
        popup.setEpicenterBounds(epicenterBounds);
        if (popup.isShowing()) {
            popup.update(dropDownAnchorView, dropDownHorizontalOffset, dropDownVerticalOffset, dropDownWidth, -1);
        } else {
            popup.showAsDropDown(dropDownAnchorView, dropDownHorizontalOffset, dropDownVerticalOffset, dropDownGravity);
        }
    }

    public void dismiss() {
        popup.dismiss();
    }
}
