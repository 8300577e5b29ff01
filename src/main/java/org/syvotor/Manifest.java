/*
 * Holds the name of the app's custom maps-receive permission as a string constant nested under
 * permission.
 */
package org.syvotor;

public final class Manifest {

  public static final class permission {
    public static final String MAPS_RECEIVE = "org.syvotor.permission.MAPS_RECEIVE";

  }
}
