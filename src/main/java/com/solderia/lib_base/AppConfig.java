/*
 * Holds a mutable, globally shared URI scheme prefix string for links.
 */
package com.solderia.lib_base;

public class AppConfig {

	public static String scheme = "devsquad://";
}
