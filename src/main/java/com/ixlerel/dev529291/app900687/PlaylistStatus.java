/*
 * Lists the states a playlist manager can be in while it loads, expands and saves a playlist.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Status of a PlaylistManager; its name is stored and broadcast.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, CANCELLED_LOADING, ERROR_LOADING,
    EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
