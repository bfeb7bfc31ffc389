// Stands in for the HTTP plumbing of the app's remote servers (the app's back end and the cloud AI
// host): reads a request made by the app (query, headers, form and multipart bodies) and answers JSON,
// on the JDK's com.sun.net.httpserver.HttpServer.
package standin.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.Executors

/** Gson of the stand-ins: `=` and `&` of the links stay readable. */
internal val gson: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()

/**
 * One request: [path] without the leading "/", the decoded [query], the raw [body]; [answer] sends JSON.
 */
internal class Exchange(private val exchange: HttpExchange) {
    val path: String = exchange.requestURI.path.trimStart('/')
    val query: Map<String, String> = decodePairs(exchange.requestURI.rawQuery)
    val body: ByteArray by lazy { exchange.requestBody.use { it.readBytes() } }

    /** The request header [name] (case-insensitive), null when absent. */
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The fields of an application/x-www-form-urlencoded body. */
    fun form(): Map<String, String> = decodePairs(String(body, UTF_8))

    /** The body read as JSON into [type]. */
    fun <T> json(type: Class<T>): T? = gson.fromJson(String(body, UTF_8), type)

    /** The parts of a multipart/form-data body by part name. */
    fun parts(): Map<String, Part> {
        val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"', ' ')
        if (boundary.isNullOrEmpty()) return emptyMap()
        val data = "\r\n".toByteArray() + body
        val delimiter = "\r\n--$boundary".toByteArray(UTF_8)
        val parts = LinkedHashMap<String, Part>()
        var start = indexOf(data, delimiter, 0)
        while (start >= 0) {
            val headStart = start + delimiter.size + 2
            val next = indexOf(data, delimiter, headStart)
            if (next < 0) break
            val headEnd = indexOf(data, "\r\n\r\n".toByteArray(), headStart)
            if (headEnd in 0 until next) {
                val head = String(data, headStart, headEnd - headStart, UTF_8)
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (name != null) parts[name] = Part(fileName, data.copyOfRange(headEnd + 4, next))
            }
            start = next
        }
        return parts
    }

    /** Sends [value] as JSON with HTTP [status]. */
    fun answer(status: Int, value: Any?) {
        val bytes = gson.toJson(value).toByteArray(UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** One part of a multipart body: the file name (null for a text part) and its bytes. */
    class Part(val fileName: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, UTF_8)
    }

    private companion object {
        fun decodePairs(text: String?): Map<String, String> {
            if (text.isNullOrEmpty()) return emptyMap()
            return text.split('&').filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore('='), UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), UTF_8)
            }
        }

        fun indexOf(data: ByteArray, what: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - what.size) {
                for (j in what.indices) if (data[i + j] != what[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/**
 * Starts an HttpServer on loopback with an ephemeral port that hands every request to [route];
 * an exception answers HTTP 500 with its message.
 */
internal fun startServer(name: String, route: (Exchange) -> Unit): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    server.executor = Executors.newCachedThreadPool { task -> Thread(task, name).apply { isDaemon = true } }
    server.createContext("/") { http ->
        val call = Exchange(http)
        println("[stand-in $name] ${http.requestMethod} /${call.path}")
        try {
            route(call)
        } catch (e: Throwable) {
            e.printStackTrace()
            try {
                call.answer(500, mapOf("code" to 500, "message" to e.toString(), "error_code" to 282000, "error_msg" to e.toString()))
            } catch (ignored: Exception) {
            }
        } finally {
            http.close()
        }
    }
    server.start()
    return server
}
