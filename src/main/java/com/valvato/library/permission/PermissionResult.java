package com.valvato.library.permission;

/**
 * Permission result
 */

public enum PermissionResult {
    /**
     * Permission is granted
     */
    GRANTED,
    /**
     * Permission is denied
     */
    DENIED,
    /**
     * Permission is not a known system permission
     */
    NOT_FOUND

}
