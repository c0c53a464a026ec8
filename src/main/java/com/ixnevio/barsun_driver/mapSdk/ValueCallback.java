/*
 * Supplies a value of type T on demand through a single getter.
 */
package com.ixnevio.barsun_driver.mapSdk;

public interface ValueCallback<T> {
    T getValue();
}
