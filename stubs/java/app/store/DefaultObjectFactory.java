// Stand-in for the default view model that the helper's factory creates.
package app.store;

import androidx.lifecycle.ViewModel;

public final class DefaultObjectFactory extends ViewModel {
}
