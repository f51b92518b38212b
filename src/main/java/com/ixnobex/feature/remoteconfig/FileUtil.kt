/*
 * Holds shared helpers for the remote-config code: a main-thread Handler, an assertion check, and
 * UTF-8 text file reads and writes. The file helpers never throw. Each failure is logged and
 * reported as a config_file_io_exception stats event, tagged write_file or read_file and carrying
 * the exception text.
 */
package com.ixnobex.feature.remoteconfig

import android.os.Handler
import android.os.Looper
import com.ixnobex.feature.base.publish.StatsReporter
import com.ixnobex.feature.base.publish.log.PLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import kotlin.io.readText

object FileUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getMainHandler(): Handler {
        return mainHandler
    }

    // Throws an AssertionError when the value is null, is false, or is an empty string.
    fun <T : Any> requireTrue(value: T?, message: String) {
        // Only Boolean and String values get the extra check, and any other non-null value passes,
        // so requireTrue(0, msg) returns normally while requireTrue("", msg) throws.
        val result = when (value) {
            is Boolean -> !value
            is String -> value.isEmpty()
            else -> false
        }
        if (value == null || result) {
            throw AssertionError(message)
        }
    }

    fun writeText(text: String, file: File) {
        var writer: OutputStreamWriter? = null
        try {
            // FileOutputStream truncates an existing file, so the text replaces earlier content
            // rather than being appended.
            writer = OutputStreamWriter(FileOutputStream(file), "UTF-8")
            writer.write(text)
        } catch (e: Exception) {
            PLogger.warn("write text to file error！" + file.absoluteFile)
            StatsReporter.createEvent("config_file_io_exception")
                .put("item_type", "write_file")
                .put("reason", e.toString())
                .report()
        } finally {
            try {
                // Closing also flushes the buffered text to the file; a failure here is only
                // logged and is not reported as a stats event.
                writer?.close()
            } catch (e: Exception) {
                PLogger.warn("close file reader error！")
            }

        }
    }

    fun readText(file: File): String {
        var reader: InputStreamReader? = null
        try {
            reader = InputStreamReader(FileInputStream(file), "UTF-8")
            return reader!!.readText()
        } catch (e: Exception) {
            PLogger.warn("read text from file error！" + file.absoluteFile)
            StatsReporter.createEvent("config_file_io_exception")
                .put("item_type", "read_file")
                .put("reason", e.toString())
                .report()
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                PLogger.warn("close file reader error！")
            }

        }
        // This is reached only after a failure, so an unreadable file and an empty file both yield
        // an empty string.
        return ""
    }
}
