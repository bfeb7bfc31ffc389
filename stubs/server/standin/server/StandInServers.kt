// Stands in for the app's remote servers as a whole: starts the back-end and cloud stand-ins on
// loopback and points the app's settings (system properties) at them.
package standin.server

/**
 * The two stand-ins of this JVM, started by [startAndConfigure] (the start program and the tests).
 * Robolectric loads this class once per sandbox: each sandbox has its own pair, and each
 * [startAndConfigure] points the settings at the pair of the caller's sandbox.
 */
object StandInServers {
    private var started: Pair<BackendServer, CloudServer>? = null

    /** The back end (feedback received, SMS codes issued); started and configured when not yet. */
    val backend: BackendServer get() = start().first

    /** The cloud service; started and configured when not yet. */
    val cloud: CloudServer get() = start().second

    /**
     * Starts both stand-ins once (later calls start nothing) and sets `server.url` and `cloud.url`
     * to them, on every call; sets `cloud.ak`/`cloud.sk` to the settings file's pair unless already set.
     */
    @JvmStatic
    @Synchronized
    fun startAndConfigure() {
        val (backend, cloud) = started ?: launch().also {
            started = it
            println("[stand-in] back end ${it.first.url}, cloud ${it.second.url}, settings ${Settings.file}")
        }
        System.setProperty("server.url", backend.url)
        System.setProperty("cloud.url", cloud.url)
        if (System.getProperty("cloud.ak") == null) System.setProperty("cloud.ak", Settings["cloud.ak"] ?: "")
        if (System.getProperty("cloud.sk") == null) System.setProperty("cloud.sk", Settings["cloud.sk"] ?: "")
    }

    @Synchronized
    private fun start(): Pair<BackendServer, CloudServer> {
        if (started == null) startAndConfigure()
        return started!!
    }

    /** Starts the servers from a daemon thread, so that their own threads are daemons and do not keep the JVM alive. */
    private fun launch(): Pair<BackendServer, CloudServer> {
        var servers: Pair<BackendServer, CloudServer>? = null
        var failure: Throwable? = null
        val starter = Thread {
            try {
                servers = BackendServer() to CloudServer()
            } catch (e: Throwable) {
                failure = e
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        failure?.let { throw it }
        return servers!!
    }
}
