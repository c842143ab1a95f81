// Stand-in for Flutter's FlutterEngine (obfuscated name): c is its Dart executor; when built it
// attaches the deferred-component channel, as the engine does; plugins holds the registered ones.
package w1;

import app.profile.ProfileInstallerHelper;

import java.util.ArrayList;
import java.util.List;

import x1.b_2;

public final class c_2 {
    public final b_2 c = new b_2();
    public final List<Object> plugins = new ArrayList<>();

    public c_2() {
        new ProfileInstallerHelper(c.i);
    }
}
