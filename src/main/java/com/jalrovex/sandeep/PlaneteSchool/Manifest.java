/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.jalrovex.sandeep.PlaneteSchool;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrovex.sandeep.PlaneteSchool.permission.C2D_MESSAGE";
    }
}
