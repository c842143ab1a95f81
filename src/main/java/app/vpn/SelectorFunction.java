/*
 * Packs five small one-argument functions into one class, picked by variant: a random number, a
 * Job filter, a default-network update, string trimming and a non-empty check.
 */
package app.vpn;

import android.net.Network;

import com.zenritec.maschvpn.bg.NetworkBinder;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

public final class SelectorFunction implements Function1 {
     public final int variant;

     public SelectorFunction(int variant) {
          this.variant = variant;
     }

     @Override
     public final Object invoke(Object it) {
          switch (variant) {
               case 0: {
                    Intrinsics.checkNotNullParameter(it, "it");
                    // nextInt(0x7fff0000) yields 0 to 0x7ffeffff, so adding 65536 gives 65536 to
                    // 0x7fffffff without overflow. The argument is checked for null but otherwise
                    // unused.
                    return Integer.valueOf(Random.Default.nextInt(0x7fff0000) + 65536);
               }
               case 1: {
                    CoroutineContext.Element element = (CoroutineContext.Element)it;
                    // The element is returned only when it is a Job; anything else yields null.
                    if (element instanceof Job) {
                        return element;
                    }
                    else {
                         return null;
                    }
               }
               case 2: {
                    NetworkBinder.updateDefaultInterface((Network)it);
                    return Unit.INSTANCE;
               }
               case 3: {
                    String s = (String)it;
                    Intrinsics.checkNotNullParameter(s, "it");
                    // trim returns a CharSequence, hence the toString call.
                    return StringsKt.trim(s).toString();
               }
               default: {
                    // Every variant above 3 lands here and returns true for any non-empty string,
                    // including one made only of spaces.
                    String s = (String)it;
                    Intrinsics.checkNotNullParameter(s, "it");
                    return Boolean.valueOf(s.length() > 0);
               }
          }
     }
}
