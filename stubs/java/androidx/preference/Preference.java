// Stand-in for AndroidX's Preference (the real library needs its own and appcompat's resources
// compiled into the app): e is its context.
package androidx.preference;

import android.content.Context;

public class Preference {
    public final Context e;

    public Preference(Context context) {
        this.e = context;
    }
}
