/*
 * Writes a zip archive at zipPath holding each regular file under the source, or the source file
 * alone; use closes the archive even when a copy throws.
 */
package com.ixnobex.feature.feedback.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Zips a directory (entries relative to it) or a single file. */
object FeedbackZipper {

    fun zip(srcDir: String, zipPath: String) {
        val src = File(srcDir)
        ZipOutputStream(FileOutputStream(zipPath)).use { out ->
            val files = if (src.isDirectory) src.walkTopDown().filter { it.isFile } else sequenceOf(src)
            for (file in files) {
                // e.g. logs/a/b.txt under logs becomes entry a/b.txt.
                val name = if (src.isDirectory) file.relativeTo(src).path else file.name
                out.putNextEntry(ZipEntry(name))
                FileInputStream(file).use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}
