/*
 * Stream helpers: closing without throwing, and reading a whole stream into a UTF-8 string.
 */
package com.renvozo.library.util.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // An IOException from close is swallowed, so this can sit in finally without
                // replacing an earlier result or exception.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream is left open.
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Bytes are decoded only after the whole stream has been read. A multi-byte character
        // split across two reads is therefore decoded correctly.
        return out.toString("UTF-8");
    }
}
