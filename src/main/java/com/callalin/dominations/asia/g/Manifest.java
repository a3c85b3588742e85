/*
 * Holds the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.callalin.dominations.asia.g;

public final class Manifest {

    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE="com.callalin.dominations.asia.g.permission.C2D_MESSAGE";
    }
}
