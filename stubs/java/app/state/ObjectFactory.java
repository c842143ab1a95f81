// Stand-in for a view model that the helper's factory creates.
package app.state;

import androidx.lifecycle.ViewModel;

public final class ObjectFactory extends ViewModel {
    public final boolean flag;

    public ObjectFactory(boolean flag) {
        this.flag = flag;
    }
}
