/*
 * Empty interface with no members; the launcher manager fragment implements it.
 */
package com.allarel.ui.manager;

public interface FragmentConfig {
}
