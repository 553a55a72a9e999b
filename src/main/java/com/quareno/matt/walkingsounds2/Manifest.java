/*
 * Holds one permission name as a compile-time string constant, read as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.quareno.matt.walkingsounds2;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.walkingsounds2.permission.C2D_MESSAGE";
    }
}
