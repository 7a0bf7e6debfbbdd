/*
 * Gives the external storage root path and reads any given file as text.
 */
package com.cylenix.io;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files on the external storage (SD).
 */
public class SDFileManager {

    public static String getSDAbsolutePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The whole file as text. */
    public static String read(File file) throws IOException {
        // getBytes closes the stream; the text uses the platform's default charset.
        return new String(new FileManager().getBytes(new FileInputStream(file)));
    }
}
