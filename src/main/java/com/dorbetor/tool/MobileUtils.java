/*
 * Declares a static counter starting at zero and an enabled flag starting true, with no methods.
 */
package com.dorbetor.tool;

public class MobileUtils {

	private static int count = 0;
	private static boolean enabled = true;

}
