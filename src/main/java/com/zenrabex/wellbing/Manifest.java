/*
 * Exposes the full name string of the app's C2D_MESSAGE permission.
 */
package com.zenrabex.wellbing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenrabex.wellbing.permission.C2D_MESSAGE";
    }
}
