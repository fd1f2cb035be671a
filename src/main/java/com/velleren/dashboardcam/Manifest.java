/*
 * Holds the custom maps-receive permission name as a constant string.
 */
package com.velleren.dashboardcam;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.velleren.dashboardcam.permission.MAPS_RECEIVE";
    }
}
