/*
 * Holds the byte-reading helper that the internal and SD file managers share; it is an instance
 * method, so InternalFileManager inherits it and SDFileManager makes an instance.
 */
package com.cylenix.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers shared by the internal and SD file managers.
 */
public class FileManager {

    /**
     * Reads the stream to its end and closes it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // read may return fewer bytes than the buffer holds and returns -1 only at the end, so
            // just the bytes read are copied.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
