/*
 * Gives subclasses one shared way to expose their identifier.
 */
package com.garbenor.gocom.improtocol;

/**
 * Base of the protocol's objects that have an id (users, groups, departments, apps ...).
 */
public abstract class IDObject {

	public abstract String getId();
}
