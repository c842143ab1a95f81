/*
 * Adapts a kind number into a Function0 that builds a fresh SystemServiceSupplier of that kind on
 * every invoke and returns its result.
 */
package app.supplier;

import kotlin.jvm.functions.Function0;

/** Supplies the value of the system-service supplier of its kind. */
public final class DelegateSupplier implements Function0 {
    public final int kind;

    public DelegateSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        return new SystemServiceSupplier(kind).invoke();
    }
}
