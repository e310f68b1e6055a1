/*
 * Stand-in for the Siemens phone's com.siemens.mp.io.File (its flash file system), written from the game's calls.
 * Each name is a real file in one folder: the system property phone.files, or the working directory.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class File {

    private static final Map<Integer, RandomAccessFile> open = new HashMap<Integer, RandomAccessFile>();
    private static int nextHandle = 1;

    /** Opens the named file for reading and writing from its start, creating it when missing. */
    public int open(String name) throws IOException {
        String folder = System.getProperty("phone.files");
        java.io.File file = new java.io.File(folder == null ? "." : folder, name);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        synchronized (open) {
            open.put(nextHandle, new RandomAccessFile(file, "rw"));
            return nextHandle++;
        }
    }

    public int read(int handle, byte[] b, int off, int len) throws IOException {
        return get(handle).read(b, off, len);
    }

    public int write(int handle, byte[] b, int off, int len) throws IOException {
        get(handle).write(b, off, len);
        return len;
    }

    public int length(int handle) throws IOException {
        return (int) get(handle).length();
    }

    public void close(int handle) throws IOException {
        RandomAccessFile file;
        synchronized (open) {
            file = open.remove(handle);
        }
        if (file != null) {
            file.close();
        }
    }

    private static RandomAccessFile get(int handle) throws IOException {
        synchronized (open) {
            RandomAccessFile file = open.get(handle);
            if (file == null) {
                throw new IOException("file handle " + handle + " is not open");
            }
            return file;
        }
    }
}
