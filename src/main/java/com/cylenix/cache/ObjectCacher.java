/*
 * Stores one object per cache name as a Java-serialized file in the app's private files area and
 * reads it back with an unchecked cast to T. Writing always replaces the earlier file of that
 * name, and loading needs the stored classes to be on the classpath.
 */
package com.cylenix.cache;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Java-serialized objects in the app's private files, one file per cache name.
 */
public class ObjectCacher<T> {

    private final Context context;

    public ObjectCacher(Context context) {
        this.context = context;
    }

    public void cacheObject(T object, String cacheName) throws IOException {
        // MODE_PRIVATE truncates an existing file, so only the last object written under a name is
        // kept.
        ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(cacheName, Context.MODE_PRIVATE));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * @throws FileNotFoundException when nothing is cached under the name
     */
    @SuppressWarnings("unchecked")
    public T loadObject(String cacheName) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(context.openFileInput(cacheName));
        try {
            // The cast is unchecked: an object of another type fails only where the caller uses it
            // as T.
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }

    /** Removes the cached object; a missing one is no error. */
    public static void cleanCache(Context context, String cacheName) {
        context.deleteFile(cacheName);
    }
}
