// Stand-in for the Helpshift SDK (not served by any registry): closing streams without throwing.
package com.helpshift.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuitely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
