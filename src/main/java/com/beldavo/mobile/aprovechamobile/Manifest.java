/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.beldavo.mobile.aprovechamobile;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.beldavo.mobile.aprovechamobile.permission.MAPS_RECEIVE";
    }
}
