// Stand-in for Flutter's FlutterEngine: when built it attaches the deferred-component channel to
// its Dart executor's messenger, as the engine does; plugins holds the registered ones.
package io.flutter.embedding.engine;

import app.profile.ProfileInstallerHelper;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

public final class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final List<Object> plugins = new ArrayList<>();

    /**
     * Takes no context, unlike Flutter's engine constructors.
     */
    public FlutterEngine() {
        new ProfileInstallerHelper(dartExecutor.binaryMessenger);
    }
}
