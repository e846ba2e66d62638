/*
 * Exposes one permission name string as a nested static constant.
 */
package com.belnebex.quiz;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.dailygbs.usafree.permission.C2D_MESSAGE";
    }
}
