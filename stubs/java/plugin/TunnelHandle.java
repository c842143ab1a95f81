// Stand-in for Flutter's EventChannel.EventSink: the listener's end of an event stream.
package plugin;

public interface TunnelHandle {
    void success(Object event);
}
