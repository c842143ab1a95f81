// Stand-in for the default view model that the helper's factory creates.
package app.store;

import androidx.lifecycle.f0_2;

public final class DefaultObjectFactory extends f0_2 {
}
