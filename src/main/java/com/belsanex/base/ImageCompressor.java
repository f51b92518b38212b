/*
 * Shrinks an image file larger than 500 KB by decoding it and re-encoding it as JPEG at quality 90
 * into a compress file tied to the activity. It also answers size questions about a path. Every
 * size check goes through getFileSize, which returns 0 for an empty path, a missing file or a
 * directory.
 */
package com.belsanex.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belsanex.base.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public final class ImageCompressor {

    // 图片大于500KB时进行压缩
    public static String compressImage(String path,Activity activity) {

        // Size is in KB. For example, 768000 bytes gives 750 KB.
        float fileSize = getFileSize(path) / 1024f; // 单位kb
        double mineLimit = 500d;

        // Work starts only above 500.005 KB. A 750 KB file is compressed, while a file of exactly
        // 500 KB is returned unchanged.
        if(fileSize - mineLimit > 0.005){   //这里是和预期尺寸进行比较,控制粘度，大于设定尺寸开才进行操作
            if(null == activity) { return path; }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel and drops alpha, which halves the decoded bitmap's
            // memory compared with ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path,options);
            // If the file can't be decoded, the original path is returned.
            if (null == bitmap) { return path; }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG , 90, outputStream);
            File file = FileUtil.getCompressImageFile(activity);
            try {
                // The old output is removed first so that createNewFile reports success. If
                // creation still fails, control falls through to return the original path.
                if (file.exists()) {
                    file.delete();
                }
                boolean isSuccess = file.createNewFile();
                if(isSuccess) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        outputStream.writeTo(fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    outputStream.close();
                    String compressPath = file.getAbsolutePath();
                    float compressSize = getFileSize(compressPath) / 1024f;
                    // The original is kept when re-encoding did not shrink it. For example, 750 KB
                    // in and 780 KB out gives a ratio of 1.04, so the original path is returned.
                    return compressSize / fileSize >= 1.0F ? path : compressPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static boolean isOversize(String path) {
        try {
            long size = getFileSize(path);
            // The limit is 2 * 1024 * 1024 = 2097152 bytes. A missing file reads as 0, so it never
            // counts as oversize.
            return size > 2 * 1024 * 1024;//2M
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the size check throws. Such a path is then treated as oversize.
        return true;
    }

    public static boolean isEmptyFile(String path) {
        try {
            long size = getFileSize(path);
            // Sizes of 0 or 1 byte count as empty, so a missing file or a directory also counts as
            // empty.
            return size <= 1;//1字节
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.length();
        } else {
            return 0;
        }
    }
}
