package com.callalin.stub.ngsm;

/**
 * Reads what the stand-in of the native library "ngsm" (stubs/ngsm.c) recorded; the real module
 * keeps it to itself. The library is loaded by com.callalin.ngsm.Ngsm.
 */
public class NgsmStandIn {
    /** The last touch-down position reported while not paused, {x, y}. */
    public static native float[] lastTouch();
}
