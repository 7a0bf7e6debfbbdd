/*
 * Names files in the app's private files directory and reads, writes, deletes, checks and opens
 * them there. Reading goes through the inherited stream helper, and getFile builds the path that
 * the existence check, error message and permission change use.
 */
package com.cylenix.io;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files by name in the app's private files directory.
 */
public class InternalFileManager extends FileManager {

    private final Context context;

    public InternalFileManager(Context context) {
        this.context = context;
    }

    public File getFile(String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    public boolean existsFile(String fileName) {
        return getFile(fileName).exists();
    }

    /**
     * @throws FileNotFoundException when there is no such file
     */
    public String readFile(String fileName) throws IOException {
        // The bytes are decoded with the platform's default charset.
        return new String(getBytes(context.openFileInput(fileName)));
    }

    /**
     * Writes the content to a new file, replacing any file of that name.
     */
    public void createFile(String fileName, byte[] content) throws IOException {
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    /**
     * @throws FileNotFoundException when there is no such file
     */
    public void delete(String fileName) throws FileNotFoundException {
        // deleteFile returns false both for a missing file and for one it could not remove; either
        // way the exception carries the absolute path.
        if (!context.deleteFile(fileName)) {
            throw new FileNotFoundException(getFile(fileName).getAbsolutePath());
        }
    }

    /** Makes the file readable by everyone. */
    public void setReadable(String fileName) {
        // The false argument grants read permission to all users, not only the owner; the boolean
        // result of setReadable is ignored.
        getFile(fileName).setReadable(true, false);
    }
}
