// Stand-in for AndroidX's MenuPresenter.Callback: told when a menu closes or a submenu opens.
package app.menu;

public interface MenuPresenterCallback {
    void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing);

    boolean onOpenSubMenu(MenuBuilder subMenu);
}
