/*
 * Holds one eagerly created instance in a private static field and carries the manager marker
 * interface.
 */
package com.solderia.lib_base.manager;

public class AppSingleton implements ManagerMarker {
    private static AppSingleton instance = new AppSingleton();
}
