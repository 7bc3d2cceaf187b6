package app.identity

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

/** Helper class for detecting if a user's device is rooted  */
internal class RootChecker {
    /**
     * Detection runs through static-style calls on this companion; nothing here keeps any state.
     */
    companion object RootDetector {
        fun isRooted(): Boolean {
            try {
                // Build tags containing "test-keys" count as rooted at once, before any file check
                // runs.
                if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                    return true
                }
                var root = false
                try {
                    // The first su path found ends the scan; any single existing path means
                    // rooted.
                    for (fileName in arrayOf(
                        "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                        "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"
                    )) {
                        if (File(fileName).exists()) {
                            root = true
                            break
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                if (root) return true
                // Reached only when neither the build tags nor the fixed su paths matched.
                if (isSuInstalledByWhich()) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        // Returns true when "which su" could be started and printed a path.
        fun isSuInstalledByWhich(): Boolean {
            val path = ArrayList<String?>()
            try {
                // Fails when the which binary cannot be started, which gives false; its output
                // lines are collected, and none means no su was found.
                val proc = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
                try {
                    val reader = BufferedReader(InputStreamReader(proc.inputStream))
                    var line: String? = null
                    while ((reader.readLine().also { line = it }) != null) {
                        path.add(line)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    proc.destroy()
                }
            } catch (ex: Exception) {
                return false
            }
            return path.isNotEmpty()
        }
    }
}
