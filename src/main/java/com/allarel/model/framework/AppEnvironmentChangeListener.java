/*
 * Callback contract for language changes and termination notices.
 */
package com.allarel.model.framework;

public interface AppEnvironmentChangeListener {

    void onLanguageChange();

    void onTerminate();
}
