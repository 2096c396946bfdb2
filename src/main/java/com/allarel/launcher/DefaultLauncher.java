/*
 * Declares checking for, and requesting, default home launcher status.
 */
package com.allarel.launcher;

public interface DefaultLauncher {
    Boolean isDefaultLauncher();
    void setAsDefaultLauncher();
}
