// Stand-in for AndroidX's MenuPresenter: told when its menu closes.
package app.menu;

public interface MenuPresenter {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);
}
