/*
 * Splits each native log message into lines, maps them through SelectorFunction 3 and filters them
 * through SelectorFunction 4, and appends each line that passes to the service log. A null message
 * is ignored.
 */
package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.ServiceController;
import com.zenritec.maschvpn.bg.VPNService;

import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import app.vpn.SelectorFunction;
import java.util.Iterator;

/** Forwards native log output to the service log. */
public final class LogForwarder implements LibrainboxNative.WriteLogFunc {

  public final VPNService service;

  public LogForwarder(VPNService vpnService) {
    this.service = vpnService;
  }

  @Override
  public final void invoke(String log) {
    if (log != null) {
      // The sequence is lazy, so mapping and filtering happen line by line as the loop pulls
      // items.
      Iterator it =
          SequencesKt.filter(
              SequencesKt.map(
                      StringsKt.lineSequence(log),
                      new SelectorFunction(3)),
                  new SelectorFunction(4))
              .iterator();
      while (it.hasNext()) {
        String line = (String) it.next();
        ServiceController.appendLog(line);
      }
    }
  }
}
