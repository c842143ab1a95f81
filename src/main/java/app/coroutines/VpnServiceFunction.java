package app.coroutines;

import com.zenritec.maschvpn.bg.VPNService;

import app.coroutines.w0_2;
import y2.l_2;
import z2.g_2;

/**
 * Variant 0 forwards a throwable to the w0_2 held in f. Every other variant calls
 * VPNService.openTun2 with f and the string argument.
 */
public final class VpnServiceFunction extends g_2 implements l_2 {
     public final int variant;

     public VpnServiceFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int variant) {
          super(arity, receiver, owner, name, signature, flags, extraFlags);
          this.variant = variant;
     }
     @Override
     public final Object f(Object it) {
          switch (variant) {
               case 0: {
                    Throwable throwable = (Throwable) it;
                    ((w0_2) f).l(throwable);
                    return o2.h_2.a;
               }
               default: {
                    return VPNService.openTun2((VPNService) f, (String) it);
               }
          }
     }
}
