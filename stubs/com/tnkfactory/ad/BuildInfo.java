package com.tnkfactory.ad;

/** Stand-in for the ad network SDK's BuildInfo (the SDK is not part of this project): the build after the version. */
class BuildInfo {
    static final String buildSuffix = " (stand-in)";
}
