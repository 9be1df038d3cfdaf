package com.ixlerel.dev529291.app900687;

/**
 * The item variable of the controls binding.
 */
public class ItemModel {
}
