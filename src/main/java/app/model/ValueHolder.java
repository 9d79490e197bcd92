/*
 * Extended source that is also Cacheable, with get returning an Object.
 */
package app.model;

import app.cache.Cacheable;

public interface ValueHolder extends ExtendedSource, Cacheable {
    Object get();
}
