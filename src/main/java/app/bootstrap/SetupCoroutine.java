/*
 * Runs one of three coroutine bodies picked by variant. Variant 0 reports whether the value passed
 * to create is initialized, variant 1 prepares the app's storage directories and the native
 * library, and variant 2 starts the service controller. create makes a fresh instance that carries
 * target forward, and invoke runs create and then invokeSuspend with Unit. None of the bodies
 * suspends, so each one finishes within a single invokeSuspend call.
 */
package app.bootstrap;

import android.content.ContextWrapper;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.VPNService;

import kotlin.ResultKt;
import kotlin.Unit;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
     /**
      * Holds the value passed to create for variant 0, the Application for variant 1 and the
      * VPNService for variant 2, and invokeSuspend casts it by variant.
      */
     public Object target;
     public final int variant;
     /**
      * Used by create for variant 0, which fills in target right after construction.
      */
     public SetupCoroutine(int arity, Continuation continuation) {
          super(arity, continuation);
          this.variant = 0;
     }
     public SetupCoroutine(ContextWrapper contextWrapper, Continuation continuation, int variant) {
          super(2, continuation);
          this.variant = variant;
          this.target = contextWrapper;
     }
     @Override
     public final Continuation create(Object value, Continuation continuation) {
          switch (variant) {
               case 0: {
                    SetupCoroutine setupCoroutine = new SetupCoroutine(2, continuation);
                    setupCoroutine.target = value;
                    return setupCoroutine;
               }
               case 1: {
                    // Variants 1 and 2 ignore the value argument and pass on the object captured
                    // at construction.
                    return new SetupCoroutine((Application) target, continuation, 1);
               }
               default: {
                    // Every variant other than 0 and 1 lands here, so such an instance must hold a
                    // VPNService or the cast throws ClassCastException.
                    return new SetupCoroutine((VPNService) target, continuation, 2);
               }
          }
     }
     @Override
     public final Object invoke(Object first, Object second) {
          switch (variant) {
               case 0: {
                    // Only variant 0 hands back what invokeSuspend returned, the Boolean; the
                    // other variants discard it and return Unit.
                    return ((SetupCoroutine) create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
               }
               case 1: {
                    SetupCoroutine coroutine = (SetupCoroutine) create(first, (Continuation) second);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
               }
               default: {
                    SetupCoroutine coroutine = (SetupCoroutine) create(first, (Continuation) second);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
               }
          }
     }
     @Override
     public final Object invokeSuspend(Object obj) {
          switch (variant) {
               case 0: {
                    // throwOnFailure rethrows when obj is a failed Result, so in that case no
                    // branch does any work.
                    ResultKt.throwOnFailure(obj);
                    // True unless the value is an UnInitialized store state.
                    boolean result = !(target instanceof UnInitialized);
                    return result;
               }
               case 1: {
                    ResultKt.throwOnFailure(obj);
                    // Create the app directories and set up the native library with them
                    Application application = (Application) target;
                    File filesDir = application.getFilesDir();
                    filesDir.mkdirs();
                    File externalFilesDir = application.getExternalFilesDir(null);
                    // With no external files directory, the cache directory is not created,
                    // neither native call is made, and the body still returns Unit.
                    if (externalFilesDir != null) {
                         externalFilesDir.mkdirs();
                         File cacheDir = application.getCacheDir();
                         cacheDir.mkdirs();
                         LibrainboxNative librainboxNative = LibrainboxNative.INSTANCE;
                         LibrainboxNative.Librainbox librainbox = librainboxNative.getLib();
                         String filesDirPath = filesDir.getPath();
                         String externalFilesDirPath = externalFilesDir.getPath();
                         String cacheDirPath = cacheDir.getPath();
                         // Setup receives the three directory paths in this order before
                         // RedirectStderr is called, and each native result goes through
                         // checkError with a label naming the call.
                         librainboxNative.checkError(librainbox.Setup(filesDirPath, externalFilesDirPath, cacheDirPath, 0, 1), "librainbox setup");
                         LibrainboxNative.Librainbox stderrLib = librainboxNative.getLib();
                         String stderrPath = new File(externalFilesDir, "stderr.log").getPath();
                         librainboxNative.checkError(stderrLib.RedirectStderr(stderrPath), "librainbox redirectStderr");
                    }
                    return Unit.INSTANCE;
               }
               default: {
                    ResultKt.throwOnFailure(obj);
                    ((VPNService) target).controller.start();
                    return Unit.INSTANCE;
               }
          }
     }
}
