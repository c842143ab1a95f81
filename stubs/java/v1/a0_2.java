// Stand-in for Flutter's key-event responder callback (obfuscated name): told whether the
// framework handled the key event.
package v1;

public interface a0_2 {
    void a(boolean handled);
}
