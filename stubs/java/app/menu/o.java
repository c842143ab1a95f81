// Stand-in for AndroidX's MenuPresenter.Callback (obfuscated name): a closes, i opens a submenu.
package app.menu;

public interface o {
    void a(j_2 menu, boolean allMenusAreClosing);

    boolean i(j_2 subMenu);
}
