/*
 * Wraps a service in a binder so that a client binding to it can reach the service object.
 */
package com.ixlerel.dev529291.app900687;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Hands bound clients a reference to the service.
 */
public class ServiceBinder<T> extends Binder {
    /**
     * A weak reference does not keep the service alive. Once the service has been collected, get()
     * returns null, so callers must check it.
     */
    public final WeakReference<T> serviceRef;

    public ServiceBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
