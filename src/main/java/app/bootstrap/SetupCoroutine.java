package app.bootstrap;

import android.content.ContextWrapper;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;

import app.bootstrap.o0_2;
import app.bootstrap.x0_2;

import java.io.File;

import n3.a_2;
import q2.c_2;
import s2.h_2;
import y2.p_2;

/**
 * Coroutine body with three variants: 0 tests the type of a value, 1 prepares the app directories
 * and the native library, and 2 starts the VPN service controller.
 */
public final class SetupCoroutine extends h_2 implements p_2 {
     public Object target;
     public final int variant;
     public SetupCoroutine(int arity, c_2 continuation) {
          super(arity, continuation);
          this.variant = 0;
     }
     public SetupCoroutine(ContextWrapper contextWrapper, c_2 continuation, int variant) {
          super(2, continuation);
          this.variant = variant;
          this.target = contextWrapper;
     }
     @Override
     public final c_2 g(Object value, c_2 continuation) {
          switch (variant) {
               case 0: {
                    SetupCoroutine setupCoroutine = new SetupCoroutine(2, continuation);
                    setupCoroutine.target = value;
                    return setupCoroutine;
               }
               case 1: {
                    return new SetupCoroutine((Application) target, continuation, 1);
               }
               default: {
                    return new SetupCoroutine((VPNService) target, continuation, 2);
               }
          }
     }
     @Override
     public final Object e(Object first, Object second) {
          switch (variant) {
               case 0: {
                    // Variant 0 returns the body's boolean result. Variants 1 and 2 discard their
                    // result and return unit.
                    return ((SetupCoroutine) g((x0_2) first, (c_2) second)).j(o2.h_2.a);
               }
               case 1: {
                    SetupCoroutine coroutine = (SetupCoroutine) g((h3.v_2) first, (c_2) second);
                    o2.h_2 unit = o2.h_2.a;
                    coroutine.j(unit);
                    return unit;
               }
               default: {
                    SetupCoroutine coroutine = (SetupCoroutine) g((h3.v_2) first, (c_2) second);
                    o2.h_2 unit = o2.h_2.a;
                    coroutine.j(unit);
                    return unit;
               }
          }
     }
     @Override
     public final Object j(Object obj) {
          switch (variant) {
               case 0: {
                    a_2.X(obj);
                    // True unless the value is an o0_2.
                    boolean result = !(target instanceof o0_2);
                    return result;
               }
               case 1: {
                    a_2.X(obj);
                    // Create the app directories and set up the native library with them
                    Application application = (Application) target;
                    Application appInstance = Application.instance;
                    File filesDir = application.getFilesDir();
                    filesDir.mkdirs();
                    File externalFilesDir = application.getExternalFilesDir(null);
                    // Without external storage, neither native setup nor the stderr redirect runs,
                    // yet the method still returns unit.
                    if (externalFilesDir != null) {
                         externalFilesDir.mkdirs();
                         File cacheDir = application.getCacheDir();
                         cacheDir.mkdirs();
                         LibrainboxNative librainboxNative = LibrainboxNative.INSTANCE;
                         LibrainboxNative.Librainbox librainbox = librainboxNative.getLib();
                         String filesDirPath = filesDir.getPath();
                         z2.h_2.d("getPath(...)", filesDirPath);
                         String externalFilesDirPath = externalFilesDir.getPath();
                         z2.h_2.d("getPath(...)", externalFilesDirPath);
                         String cacheDirPath = cacheDir.getPath();
                         z2.h_2.d("getPath(...)", cacheDirPath);
                         // The directories are created first, so the native library receives paths
                         // that already exist. checkError is given a label naming the step that
                         // failed.
                         librainboxNative.checkError(librainbox.Setup(filesDirPath, externalFilesDirPath, cacheDirPath, 0, 1), "librainbox setup");
                         // Redirecting only after setup succeeds means checkError gets the chance
                         // to stop the sequence first.
                         LibrainboxNative.Librainbox stderrLib = librainboxNative.getLib();
                         // Native stderr is written to stderr.log in the external files directory.
                         String stderrPath = new File(externalFilesDir, "stderr.log").getPath();
                         z2.h_2.d("getPath(...)", stderrPath);
                         librainboxNative.checkError(stderrLib.RedirectStderr(stderrPath), "librainbox redirectStderr");
                    }
                    return o2.h_2.a;
               }
               default: {
                    a_2.X(obj);
                    ((VPNService) target).controller.start();
                    return o2.h_2.a;
               }
          }
     }
}
