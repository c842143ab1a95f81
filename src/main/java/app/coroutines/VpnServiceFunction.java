/*
 * Lets one function-reference class stand for two one-argument callbacks that act on the object
 * stored in receiver.
 */
package app.coroutines;

import com.zenritec.maschvpn.bg.VPNService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.CompletableJob;

/**
 * Variant 0 forwards a throwable to the CompletableJob held in receiver. Every other variant calls
 * VPNService.openTun with receiver and the string argument.
 */
public final class VpnServiceFunction extends FunctionReferenceImpl implements Function1 {
     public final int variant;

     public VpnServiceFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int variant) {
          // The first six values go to FunctionReferenceImpl, and variant alone selects the
          // behavior in invoke.
          super(arity, receiver, owner, name, signature, flags);
          this.variant = variant;
     }
     @Override
     public final Object invoke(Object it) {
          switch (variant) {
               case 0: {
                    Throwable throwable = (Throwable) it;
                    ((CompletableJob) receiver).completeExceptionally(throwable);
                    return Unit.INSTANCE;
               }
               default: {
                    // A non-String argument or a receiver that is not a VPNService fails the cast,
                    // and openTun's result is returned unchanged.
                    return VPNService.openTun((VPNService) receiver, (String) it);
               }
          }
     }
}
