package com.welrovex.mobile.android.detail

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.system.ErrnoException
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object DetailUtil {
    /**
     * Check whether the current process holds the given permission.
     */
    fun hasPermission(permission: String, context: Context): Boolean {
        // Checks this process's own pid and uid, so the result reflects what this app holds, not a
        // caller's grant.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Execute a system command.
     * @param cmd command to execute
     * @return response of the command
     * */
    @Throws(InterruptedException::class)
    fun runCommand(cmd: String): String? {
        try {
            val p = Runtime.getRuntime().exec(cmd)
            // Output is read to the end before waitFor, so a child that fills its output pipe
            // cannot stall while waiting. Stderr is not read.
            val response = readStream(p.inputStream)
            try {
                p.waitFor()
            } catch (e: ErrnoException) {
                p.destroy()
            }
            return response
        } catch (ignored: IOException) {
        }
        // Null only when exec or reading setup throws IOException; a command with no output gives
        // "".
        return null
    }

    /**
     * Read data from an InputStream.
     * @param stream InputStream with data
     * @return Data from stream
     * */
    private fun readStream(stream: InputStream): String {
        val builder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(stream))
        try {
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                // Every line gets "\n", including the last, so output "a" without a newline
                // returns "a\n".
                builder.append(line).append("\n")
            }
        } catch (e: IOException) {
            // On a read failure, the lines read so far are still returned.
            Log.e("DetailUtil", "------ getStringFromInputStream " + e.message)
        } finally {
            try {
                reader.close()
            } catch (e: IOException) {
                Log.e("DetailUtil", "------ getStringFromInputStream " + e.message)
            }
        }
        return builder.toString()
    }

}
