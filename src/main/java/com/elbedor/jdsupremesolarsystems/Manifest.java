/*
 * Holds the app's C2D_MESSAGE permission name as a constant for use in code.
 */
package com.elbedor.jdsupremesolarsystems;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elbedor.jdsupremesolarsystems.permission.C2D_MESSAGE";
    }
}
