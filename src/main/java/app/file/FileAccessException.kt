/*
 * An IOException whose message is the file, then " -> " and the other file if given, then ": " and
 * the reason if given.
 */
package app.file

import java.io.File
import java.io.IOException

open class FileAccessException(private val file: File, private val otherFile: File?, private val reason: String?) : IOException(buildMessage(file, otherFile, reason))

/**
 * For example, files a and b with the reason "denied" give "a -> b: denied".
 */
private fun buildMessage(file: File, otherFile: File?, reason: String?): String {
    val message = StringBuilder(file.toString())
    otherFile?.let { message.append(" -> ").append(it) }
    reason?.let { message.append(": ").append(it) }
    return message.toString()
}
