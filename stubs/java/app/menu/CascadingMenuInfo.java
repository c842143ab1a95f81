// Stand-in for AndroidX's CascadingMenuPopup.CascadingMenuInfo: a shown popup, its menu and the
// direction it opened in.
package app.menu;


public final class CascadingMenuInfo {
    public final MenuPopupWindow window;
    public final MenuBuilder menu;
    public final int position;

    public CascadingMenuInfo(MenuPopupWindow window, MenuBuilder menu, int position) {
        this.window = window;
        this.menu = menu;
        this.position = position;
    }
}
