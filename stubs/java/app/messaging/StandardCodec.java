// Stand-in for Flutter's StandardMethodCodec: the stand-in messenger passes values as they are.
package app.messaging;

public final class StandardCodec {
    public static final StandardCodec INSTANCE = new StandardCodec();
}
