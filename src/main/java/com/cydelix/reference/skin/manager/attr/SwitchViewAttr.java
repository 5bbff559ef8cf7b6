package com.cydelix.reference.skin.manager.attr;

/**
 * Skin attribute: the on-state colour of the module's switch (gnet_stateOnColor).
 */
public class SwitchViewAttr extends SkinAttr {
}
