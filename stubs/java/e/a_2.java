// Stand-in for AndroidX's StartActivityForResult contract (obfuscated name).
package e;

import android.content.Intent;

import activityresult.ActivityResult;

public final class a_2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    public Intent createIntent(Object input) {
        return (Intent) input;
    }

    public ActivityResult parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
