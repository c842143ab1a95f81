package app.vpn;

import android.net.Network;

import com.zenritec.maschvpn.bg.NetworkBinder;
import com.zenritec.maschvpn.bg.VPNService;

import b3.e_2;
import g3.k_2;
import app.coroutines.t_2;
import q2.f_2;
import y2.l_2;

/**
 * The variant chosen in the constructor selects which of the behaviours below f performs.
 */
public final class SelectorFunction implements l_2 {
     public final int variant;

     public SelectorFunction(int variant) {
          this.variant = variant;
     }

     @Override
     public final Object f(Object it) {
          switch (variant) {
               case 0: {
                    z2.h_2.e("it", it);
                    // A value in [0, 0x7fff0000) plus 65536 lands in [65536, 2147483647], so the
                    // result is never below 65536 and never overflows int.
                    return Integer.valueOf(e_2.e.a().nextInt(0x7fff0000) + 65536);
               }
               case 1: {
                    f_2 element = (f_2)it;
                    // The element is returned only when it is a t_2; anything else yields null.
                    if (element instanceof t_2) {
                        return (t_2)element;
                    }
                    else {
                         return null;
                    }
               }
               case 2: {
                    NetworkBinder.updateDefaultInterface((Network)it);
                    return o2.h_2.a;
               }
               case 3: {
                    String s = (String)it;
                    int defaultValue = VPNService.DEFAULT_VALUE;
                    z2.h_2.e("it", s);
                    return k_2.W(s).toString();
               }
               default: {
                    String s = (String)it;
                    int defaultValue = VPNService.DEFAULT_VALUE;
                    z2.h_2.e("it", s);
                    // True for any non-empty string.
                    return Boolean.valueOf(s.length() > 0);
               }
          }
     }
}
