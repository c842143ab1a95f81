// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package app.messaging;

import app.channel.ResultCallback;
import app.nativelib.NativeLibrary;

public interface MethodCallHandler {
    void onMethodCall(NativeLibrary call, ResultCallback result);
}
