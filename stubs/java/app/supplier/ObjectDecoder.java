// Stand-in for the preference list decoder: an ObjectInputStream over the encoded list.
package app.supplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public final class ObjectDecoder extends ObjectInputStream {
    public ObjectDecoder(InputStream in) throws IOException {
        super(in);
    }
}
