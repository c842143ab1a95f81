// Stand-in for AndroidX's CascadingMenuPopup.CascadingMenuInfo (obfuscated name): a shown popup,
// its menu and the direction it opened in.
package app.menu;

import l.o0_2;

public final class f_2 {
    public final o0_2 a;
    public final j_2 b;
    public final int c;

    public f_2(o0_2 window, j_2 menu, int position) {
        this.a = window;
        this.b = menu;
        this.c = position;
    }
}
