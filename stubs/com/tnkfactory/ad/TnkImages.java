package com.tnkfactory.ad;

/**
 * Stand-in for the ad network SDK's TnkImages (the SDK is not part of this project): the close button's
 * images, plain placeholders - 16x16 solid PNGs, light grey when normal, orange when pressed.
 */
class TnkImages {
    static final byte[] closeNormal = {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16,
        0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 20, 73, 68, 65,
        84, 120, -38, 99, -72, 64, 34, 96, 24, -43, 48, -86, 97, -8, 106, 0, 0, -69, 5, 112,
        31, 56, 121, -120, 18, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
    };

    static final byte[] closePressed = {
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 16,
        0, 0, 0, 16, 8, 2, 0, 0, 0, -112, -111, 104, 54, 0, 0, 0, 22, 73, 68, 65,
        84, 120, -38, 99, 120, 16, -91, 77, 18, 98, 24, -43, 48, -86, 97, -8, 106, 0, 0, -128,
        29, 101, 16, 53, 40, -54, -52, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
    };
}
