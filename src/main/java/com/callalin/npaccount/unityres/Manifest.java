/*
 * Exposes one permission-name string as a constant inside a nested class.
 */
package com.callalin.npaccount.unityres;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.callalin.dominations.asia.g.permission.C2D_MESSAGE";
	}
}
