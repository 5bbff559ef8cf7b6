/*
 * A helper for cleanup code, where a failure to close must not replace the real result or
 * exception.
 */
package com.cydelix.avengine;

import java.io.Closeable;
import java.io.IOException;

class IOUtils {

    /**
     * Closes c if it is not null, ignoring a failure to close.
     */
    static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do: the resource is dropped either way
        }
    }
}
