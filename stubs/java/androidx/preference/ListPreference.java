// Stand-in for AndroidX's ListPreference (see Preference).
package androidx.preference;

import android.content.Context;

public class ListPreference extends Preference {
    public ListPreference(Context context) {
        super(context);
    }
}
