// Stand-in for AndroidX's MenuPresenter (obfuscated name): told when its menu closes.
package app.menu;

public interface p_2 {
    void a(j_2 menu, boolean allMenusAreClosing);
}
