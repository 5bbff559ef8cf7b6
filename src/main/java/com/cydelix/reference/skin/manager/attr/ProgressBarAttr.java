package com.cydelix.reference.skin.manager.attr;

/**
 * Skin attribute: a progress bar's indeterminate drawable (indeterminateDrawable).
 */
public class ProgressBarAttr extends SkinAttr {
}
