/*
 * Names a single player kind, STREAM.
 */
package com.ixlerel.dev529291.app900687;

public enum PlayerType {
    STREAM
}
