/*
 * Copies the stream into memory in 4 KB chunks until read returns -1, then decodes the whole
 * buffer as UTF-8.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as UTF-8 text and closes it.
 */
public class StreamUtils {

    public static String readString(InputStream in) throws IOException {
        // try-with-resources closes the stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                out.write(buffer, 0, n);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character that was
            // split across two chunks intact.
            return out.toString("UTF-8");
        }
    }
}
