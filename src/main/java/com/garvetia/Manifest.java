/*
 * Holds the fully qualified name of the app's cloud-to-device message permission as a constant.
 */
package com.garvetia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvetia.florianopolis.muramaki.permission.C2D_MESSAGE";
    }
}
