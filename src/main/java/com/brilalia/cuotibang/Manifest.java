/*
 * Holds the app's custom push-message permission name as a constant for code references.
 */
package com.brilalia.cuotibang;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.brilalia.cuotibang.permission.JPUSH_MESSAGE";
    }
}
