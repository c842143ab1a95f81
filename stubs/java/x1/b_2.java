// Stand-in for Flutter's DartExecutor (obfuscated name): i is its binary messenger.
package x1;

import app.engine.BinaryMessenger;

public final class b_2 {
    public final BinaryMessenger i = new BinaryMessenger();
}
