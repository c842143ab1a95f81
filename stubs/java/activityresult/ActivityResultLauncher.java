// Stand-in for AndroidX's ActivityResultLauncher: starts the activity for a result under its key.
package activityresult;

public final class ActivityResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;
    public final StartActivityForResult contract;

    /**
     * kind is neither stored nor used.
     */
    public ActivityResultLauncher(ActivityResultRegistry registry, String key, StartActivityForResult contract, int kind) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public void launch(Object input) {
        registry.launch(key, contract.createIntent(input));
    }
}
