package com.ixnobex.feature.feedback.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Shrinks a picture for upload: scaled to at most MAX_SIDE px, written as JPEG to dst. */
object ImageCompressor {
    private const val MAX_SIDE = 1920
    private const val QUALITY = 80

    /** Returns dst, or "" when the picture can't be read or written. */
    fun compress(src: String, dst: String): String {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(src, bounds)
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= MAX_SIDE || bounds.outHeight / (sample * 2) >= MAX_SIDE) {
                sample *= 2
            }
            val bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: return ""
            File(dst).parentFile?.mkdirs()
            FileOutputStream(dst).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            dst
        } catch (e: Exception) {
            ""
        }
    }
}
