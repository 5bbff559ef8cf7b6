package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor (its native library cannot load here): the Android cursor
 * interface, as SQLCipher's is.
 */
public interface Cursor extends android.database.Cursor {
}
