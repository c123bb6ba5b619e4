// Stand-in for Google Play services' GooglePlayServicesRepairableException (never thrown here).
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
}
