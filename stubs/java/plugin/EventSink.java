// Stand-in for Flutter's EventChannel.EventSink: the listener's end of an event stream.
package plugin;

/**
 * Unlike Flutter's EventSink, this one has no error or endOfStream.
 */
public interface EventSink {
    void success(Object event);
}
