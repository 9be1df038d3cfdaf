/*
 * Cancelable operations; adds no members to Cancelable.
 */
package com.ixlerel.dev529291.app900687;

public interface CancelableOperation extends Cancelable {}
