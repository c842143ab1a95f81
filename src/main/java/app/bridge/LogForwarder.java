package app.bridge;

import com.zenritec.maschvpn.bg.LibrainboxNative;
import com.zenritec.maschvpn.bg.ServiceController;
import com.zenritec.maschvpn.bg.VPNService;

import sequences.LinesFunction;
import sequences.MappingSequence;
import app.vpn.SelectorFunction;
import sequences.SequenceIterator;

/** Forwards native log output to the service log. */
public final class LogForwarder implements LibrainboxNative.WriteLogFunc {

  public final VPNService service;

  public LogForwarder(VPNService vpnService) {
    this.service = vpnService;
  }

  @Override
  public final void invoke(String str) {
    int i = VPNService.DEFAULT_VALUE;
    VPNService vpnService = this.service;
    vpnService.getClass();
    if (str != null) {
      SequenceIterator it =
          new SequenceIterator(
              new MappingSequence(
                  new MappingSequence(
                      new LinesFunction(2, str),
                      new SelectorFunction(3),
                      1),
                  new SelectorFunction(4),
                  0));
      while (it.hasNext()) {
        String line = (String) it.next();
        vpnService.controller.getClass();
        ServiceController.appendLog(line);
      }
    }
  }
}
