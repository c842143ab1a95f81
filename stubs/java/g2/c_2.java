// Stand-in for Flutter's BasicMessageChannel.Reply (obfuscated name).
package g2;

public interface c_2 {
    void r(Object reply);
}
