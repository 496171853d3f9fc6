/*
 * Stand-in for Google Play services' ConnectionResult, which no registry reached here serves:
 * the one status code that the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
