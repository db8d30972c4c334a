/*
 * Copies streams in 8 KB chunks, reads a whole stream into a byte array, and writes a byte array
 * to a file.
 */
package ads.placement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers of the theme plug-in.
 */
public final class StreamUtils {
    /**
     * Leaves both streams open; the caller owns and closes them.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readIs(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            // Closes the input even when reading fails.
            in.close();
        }
    }

    /**
     * Creates the file or truncates an existing one, and closes the stream whether or not the
     * write succeeds.
     */
    public static void writeFile(byte[] data, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
