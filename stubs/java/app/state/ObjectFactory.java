// Stand-in for a view model that the helper's factory creates.
package app.state;

import androidx.lifecycle.f0_2;

public final class ObjectFactory extends f0_2 {
    public final boolean flag;

    public ObjectFactory(boolean flag) {
        this.flag = flag;
    }
}
