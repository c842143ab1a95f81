/*
 * Connects the status event stream to the service. On listen, kind 15 stores the stream's sink on
 * its session and makes that session the controller's current one, so updateStatus reaches it; on
 * cancel it clears both. Other kinds, such as 7, do nothing on either call.
 */
package io.flutter.plugin.platform;

import app.messaging.MethodChannel;
import app.service.VpnSession;

import com.zenritec.maschvpn.bg.ServiceController;

import plugin.EventSink;

/**
 * Kind 15 is the status stream handler: a listener attaches the session, so each status change
 * reaches it. Kind 7 is the cascading menu's item-hover callback and handles no stream.
 */
public final class StatusStreamHandler implements MethodChannel.StreamHandler {
    public final int kind;
    public final Object target;

    public StatusStreamHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onListen(Object arguments, EventSink events) {
        if (kind == 15) {
            VpnSession session = (VpnSession) target;
            session.statusSink = events;
            ServiceController.current = session;
        }
    }

    @Override
    public void onCancel(Object arguments) {
        if (kind == 15) {
            ((VpnSession) target).statusSink = null;
            ServiceController.current = null;
        }
    }
}
