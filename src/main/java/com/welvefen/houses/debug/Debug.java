/*
 * Declares one public static final boolean set to false; code compiled against it inlines that
 * value.
 */
package com.welvefen.houses.debug;

public class Debug {
	public static final boolean flag = false;
}
