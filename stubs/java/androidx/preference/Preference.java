// Stand-in for AndroidX's Preference (the real library needs its own and appcompat's resources
// compiled into the app): it keeps its context.
package androidx.preference;

import android.content.Context;

public class Preference {
    private final Context context;

    public Preference(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
