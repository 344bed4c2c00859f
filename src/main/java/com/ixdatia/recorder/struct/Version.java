/*
 * Holds the library version string as one constant.
 */
package com.ixdatia.recorder.struct;

public class Version {
    public static final String VERSION = "1.0";
}
