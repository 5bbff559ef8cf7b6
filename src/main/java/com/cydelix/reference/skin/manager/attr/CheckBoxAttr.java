package com.cydelix.reference.skin.manager.attr;

/**
 * Skin attribute: a check box's button drawable (button).
 */
public class CheckBoxAttr extends SkinAttr {
}
