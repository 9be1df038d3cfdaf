/*
 * Declares only the listener through which cache users hear that the item for a key changed
 * status.
 */
package com.ixlerel.dev529291.app900687;

/**
 * The audio cache as its users see it.
 */
public interface CacheController {
    interface CacheListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
