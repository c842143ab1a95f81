// Stand-in for Flutter's FlutterFragment (obfuscated name): Z.g tells whether the fragment's
// delegate already configures the engine.
package v1;

public final class k_2 {
    public static final class Delegate {
        public boolean g;
    }

    public final Delegate Z = new Delegate();
}
