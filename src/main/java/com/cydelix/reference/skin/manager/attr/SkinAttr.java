package com.cydelix.reference.skin.manager.attr;

/**
 * A view attribute that follows the skin; registered with SkinConfig.addSupportAttr under the
 * attribute's name.
 */
public abstract class SkinAttr {
}
