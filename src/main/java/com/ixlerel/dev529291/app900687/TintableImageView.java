/*
 * Passes its layout attributes on to AppCompatImageView, which applies them. The only constructor
 * takes an AttributeSet, so the view is built by inflating a layout.
 */
package com.ixlerel.dev529291.app900687;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose tint can be set from its layout.
 */
public class TintableImageView extends AppCompatImageView {
    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
