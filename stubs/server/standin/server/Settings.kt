// Stands in for the configuration of the app's remote servers: the settings file of the server
// stand-ins (backend.properties beside this file: key pair, agreement links, config list).
package standin.server

import java.io.File
import java.util.Properties

/**
 * The stand-ins' settings, loaded once from the file named by the system property
 * `standin.settings`, else from [RELATIVE] under the working folder or one of its parents
 * (Maven runs the tests in app/, the start program may run in the repository root).
 */
internal object Settings {
    const val RELATIVE = "stubs/server/standin/server/backend.properties"

    /** The file that was read. */
    val file: File by lazy { locate() }

    private val values: Properties by lazy {
        Properties().apply { file.reader(Charsets.UTF_8).use { load(it) } }
    }

    /** The setting [name], null when the file does not have it. */
    operator fun get(name: String): String? = values.getProperty(name)

    /** The settings whose names start with [prefix], keyed by the rest of the name. */
    fun group(prefix: String): Map<String, String> =
        values.stringPropertyNames().filter { it.startsWith(prefix) }.sorted()
            .associate { it.removePrefix(prefix) to values.getProperty(it) }

    private fun locate(): File {
        System.getProperty("standin.settings")?.let { return File(it) }
        var dir: File? = File(System.getProperty("user.dir")).absoluteFile
        while (dir != null) {
            val candidate = File(dir, RELATIVE)
            if (candidate.isFile) return candidate
            dir = dir.parentFile
        }
        throw IllegalStateException("stand-in settings not found: set -Dstandin.settings=<file> or run below the repository ($RELATIVE)")
    }
}
