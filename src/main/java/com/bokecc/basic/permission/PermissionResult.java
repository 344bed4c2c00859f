package com.bokecc.basic.permission;

/**
 * The outcome for one requested permission.
 */
public enum PermissionResult {
    GRANTED, DENIED, NOT_FOUND
}
