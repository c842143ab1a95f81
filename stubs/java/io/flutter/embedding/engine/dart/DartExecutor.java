// Stand-in for Flutter's DartExecutor: the engine's binary messenger.
package io.flutter.embedding.engine.dart;

import app.engine.BinaryMessenger;

/**
 * Unlike Flutter's DartExecutor, which itself implements BinaryMessenger, this stub only holds one
 * in a public field.
 */
public final class DartExecutor {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
}
