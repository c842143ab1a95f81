package app.bootstrap;

import android.content.Intent;

import app.context.AppContextHolder;

import com.zenritec.maschvpn.Application;
import com.zenritec.maschvpn.bg.VPNService;

import k3.e_2;
import n3.a_2;
import q2.c_2;
import s2.h_2;
import y2.p_2;

/**
 * Variant 0 does nothing and yields unit. Variant 1 yields an Intent for VPNService, built on the
 * application context.
 */
public final class StartIntentCoroutine extends h_2 implements p_2 {
     public final int variant;

     public StartIntentCoroutine(int arity, c_2 continuation, int variant) {
          super(arity, continuation);
          this.variant = variant;
     }

     @Override
     public final c_2 g(Object obj, c_2 continuation) {
          switch (variant) {
               case 0: {
                    return new StartIntentCoroutine(2, continuation, 0);
               }
               default: {
                    return new StartIntentCoroutine(2, continuation, 1);
               }
          }
     }

     @Override
     public final Object e(Object first, Object second) {
          switch (variant) {
               case 0: {
                    // Variant 0 discards the body's result and returns unit. Variant 1 returns the
                    // body's result, which is the Intent.
                    StartIntentCoroutine coroutine = (StartIntentCoroutine) g((e_2) first, (c_2) second);
                    o2.h_2 unit = o2.h_2.a;
                    coroutine.j(unit);
                    return unit;
               }
               default: {
                    return ((StartIntentCoroutine) g((h3.v_2) first, (c_2) second)).j(o2.h_2.a);
               }
          }
     }

     @Override
     public final Object j(Object result) {
          switch (variant) {
               case 0: {
                   a_2.X(result);
                   return o2.h_2.a;
               }
               default: {
                   a_2.X(result);
                   Application app = Application.instance;
                   android.app.Application application = AppContextHolder.getApplication();
                   // Only the Intent is built here; starting the service is left to whoever
                   // receives it.
                   return new Intent(application, VPNService.class);
               }
          }
     }
}
