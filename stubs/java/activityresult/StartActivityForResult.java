// Stand-in for AndroidX's StartActivityForResult contract.
package activityresult;

import android.content.Intent;

public final class StartActivityForResult {
    public final int kind;

    public StartActivityForResult(int kind) {
        this.kind = kind;
    }

    /**
     * Takes no Context, unlike AndroidX's createIntent(Context, Intent).
     */
    public Intent createIntent(Object input) {
        return (Intent) input;
    }

    public ActivityResult parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
