/*
 * PluginItem has no fields or methods, so an instance carries only its type.
 */
package com.garbenor.gocom.adapter;

/**
 * Holds the entry-row type of the organisation root list; OrgListNewAdapter highlights a selected
 * entry of this type.
 */
public class RootOrgAdapter {

	public static class PluginItem {
	}
}
