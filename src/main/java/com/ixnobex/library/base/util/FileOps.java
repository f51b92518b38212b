package com.ixnobex.library.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copy and delete. */
public final class FileOps {
    private FileOps() {
    }

    /**
     * Copies {@code src} into the folder {@code destDir}, which is created if missing: a file keeps
     * its name, a folder's contents are copied into destDir. A missing src copies nothing.
     */
    public static void copy(String src, String destDir) throws IOException {
        if (src == null) {
            return;
        }
        File from = new File(src);
        File to = new File(destDir);
        to.mkdirs();
        if (from.isDirectory()) {
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        copy(child.getPath(), new File(to, child.getName()).getPath());
                    } else {
                        copyFile(child, new File(to, child.getName()));
                    }
                }
            }
        } else if (from.isFile()) {
            copyFile(from, new File(to, from.getName()));
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
