// Stand-in for AndroidX's ActivityResultLauncher: starts the activity for a result under its key.
package activityresult;

public final class PermissionLauncher {
    public final b.m_2 registry;
    public final String key;
    public final e.a_2 contract;

    public PermissionLauncher(b.m_2 registry, String key, e.a_2 contract, int kind) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public void launch(Object input) {
        registry.launch(key, contract.createIntent(input));
    }
}
