package com.cydelix.reference.skin.manager.attr;

/**
 * Skin attribute: the right-hand text colour of the module's app bar (gnet_rightTextColor).
 */
public class AppBarAttr extends SkinAttr {
}
