/*
 * Exposes the app's custom messaging permission name as a constant.
 */
package com.valnedor.stylexstyle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valnedor.stylexstyle.permission.C2D_MESSAGE";
    }
}
