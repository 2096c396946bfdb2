/*
 * Declares the readiness check, display and release calls that ad wrappers expose.
 */
package com.solderia.advertlib.base;

public interface AdProvider {

    boolean isLoaded();

    boolean show();

    void destroy();

}
