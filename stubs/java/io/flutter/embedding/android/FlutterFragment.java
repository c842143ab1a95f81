// Stand-in for Flutter's FlutterFragment: its delegate tells whether the engine comes from the host,
// which then configures it.
package io.flutter.embedding.android;

public final class FlutterFragment {
    public static final class Delegate {
        public boolean isFlutterEngineFromHost;
    }

    public final Delegate delegate = new Delegate();
}
