/*
 * Exercises CascadingMenuPopup with a root menu and one submenu. Opening the submenu adds a second
 * entry placed beside the root list, and closing it returns to one entry. Dismissing closes the
 * menus deepest first, before the callback and the dismiss listener run. Presenters and callbacks
 * append to events, so the assertions check the order of those strings.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fjolskylduoryggisverndar.maschvpn.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CascadingMenuPopupTest {
    final List<String> events = new ArrayList<>();

    /**
     * Idles the main looper so the shown popup's list is attached, then measures it at 300 pixels
     * wide and at most 400 tall, so widths and screen positions are real.
     */
    static void layOut(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 300, list.getMeasuredHeight());
    }

    @Test
    public void rootAndSubmenuShowSideBySideAndCloseDeepestFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add("One");
        SubMenu more = menu.addSubMenu("More");
        more.add("Inner");
        // Only this presenter's close callback matters here; it logs root or sub by comparing the
        // menu's identity.
        MenuPresenter recorder = (closed, all) -> events.add((closed == menu ? "root" : "sub") + " closed");
        menu.addMenuPresenter(recorder, activity);
        ((MenuBuilder) more).addMenuPresenter(recorder, activity);

        CascadingMenuPopup popup = new CascadingMenuPopup(activity, anchor, 0, false);
        popup.setCallback(new MenuPresenterCallback() {
            @Override public void onCloseMenu(MenuBuilder closed, boolean all) { events.add("callback " + (closed == menu) + " " + all); }
            @Override public boolean onOpenSubMenu(MenuBuilder subMenu) { events.add("opened"); return true; }
        });
        popup.setOnDismissListener(() -> events.add("dismissed"));
        popup.addMenu(menu);
        assertFalse(popup.isShowing());
        popup.show();
        assertTrue(popup.isShowing());
        assertEquals(1, popup.menus.size());
        layOut(popup.getListView());

        assertTrue(popup.onSubMenuSelected((SubMenuBuilder) more));
        assertEquals(2, popup.menus.size());
        assertEquals(List.of("opened"), events);
        ListView rootList = ((CascadingMenuInfo) popup.menus.get(0)).window.dropDownList;
        int width = MenuPopup.measureIndividualMenuWidth(new MenuAdapter((SubMenuBuilder) more, LayoutInflater.from(activity), false,
                R.layout.abc_cascading_menu_item_layout), activity, popup.menuMaxWidth);
        int[] location = new int[2];
        rootList.getLocationOnScreen(location);
        Rect frame = new Rect();
        anchor.getWindowVisibleDisplayFrame(frame);
        // The expected side repeats the popup's choice: 0 if the submenu would pass the visible
        // frame's right edge beside the root list, otherwise 1. Example: root list at x 0 and 300
        // wide, submenu 200 wide, frame right edge 480 gives 500 > 480, so the side is 0.
        int side = location[0] + rootList.getWidth() + width > frame.right ? 0 : 1;
        assertEquals(side, ((CascadingMenuInfo) popup.menus.get(1)).position);
        assertEquals(side, popup.anchorViewGravity);
        assertEquals(rootList, ((CascadingMenuInfo) popup.menus.get(1)).window.dropDownAnchorView.getParent());

        ((MenuBuilder) more).close(false);
        assertEquals(1, popup.menus.size());
        // Closing the only submenu resets the gravity to 1, whichever side the submenu used.
        assertEquals(1, popup.anchorViewGravity);

        popup.onSubMenuSelected((SubMenuBuilder) more);
        events.clear();
        popup.dismiss();
        // Dismiss order: the submenu's presenter first, then the root's, then the popup callback
        // once with the root menu and all set to true, then the dismiss listener.
        assertEquals(List.of("sub closed", "root closed", "callback true true", "dismissed"), events);
        assertTrue(popup.menus.isEmpty());

        popup.addMenu(menu);
        popup.show();
        assertTrue(popup.isShowing());
        // The key press is not consumed; only the release of the menu key closes the popup and
        // reports the key as handled.
        assertFalse(popup.onKey(anchor, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(popup.onKey(anchor, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(popup.isShowing());
    }
}
