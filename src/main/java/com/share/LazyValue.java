/*
 * Calls create() on the first get() while holding the instance lock, then caches it; a null result
 * is recomputed next time.
 */
package com.share;

public abstract class LazyValue<T> {
    private T value;

    public final T get() {
        synchronized (this) {
            if (value == null) {
                value = create();
            }
            return value;
        }
    }

    protected abstract T create();
}
