/*
 * Provides two coroutine bodies chosen by variant, neither holding captured state. Variant 0 only
 * checks the incoming result and returns Unit, while variant 1 builds an explicit Intent for
 * VPNService from the application held by AppContextHolder.
 */
package app.bootstrap;

import android.content.Intent;

import app.context.AppContextHolder;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.VPNService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class StartIntentCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
     public final int variant;

     public StartIntentCoroutine(int arity, Continuation continuation, int variant) {
          super(arity, continuation);
          this.variant = variant;
     }

     @Override
     public final Continuation create(Object obj, Continuation continuation) {
          switch (variant) {
               case 0: {
                    // create ignores obj because neither body reads an argument, and new instances
                    // always get arity 2.
                    return new StartIntentCoroutine(2, continuation, 0);
               }
               default: {
                    return new StartIntentCoroutine(2, continuation, 1);
               }
          }
     }

     @Override
     public final Object invoke(Object first, Object second) {
          switch (variant) {
               case 0: {
                    // Variant 0 discards the body's result and returns Unit, while variant 1
                    // returns the Intent that invokeSuspend built.
                    StartIntentCoroutine coroutine = (StartIntentCoroutine) create(first, (Continuation) second);
                    Unit unit = Unit.INSTANCE;
                    coroutine.invokeSuspend(unit);
                    return unit;
               }
               default: {
                    return ((StartIntentCoroutine) create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
               }
          }
     }

     @Override
     public final Object invokeSuspend(Object result) {
          switch (variant) {
               case 0: {
                   ResultKt.throwOnFailure(result);
                   return Unit.INSTANCE;
               }
               default: {
                   ResultKt.throwOnFailure(result);
                   android.app.Application application = AppContextHolder.getApplication();
                   // Naming the service class makes the Intent explicit, and it is returned here,
                   // not started.
                   return new Intent(application, VPNService.class);
               }
          }
     }
}
