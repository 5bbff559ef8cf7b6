/*
 * Declares a class whose body is empty, so it has no members.
 */
package com.garbenor.utils;

public class PermissionUtils {
}
