// Stands in for the app's own back end (hostType 1, setting `server.url`): guest registration, SMS
// code and phone login, feedback, the agreement links and the config list.
package standin.server

import com.sun.net.httpserver.HttpServer
import java.security.SecureRandom
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The back end: answers the envelope `{"code", "message", "data"}`, code 200 on success. The SMS
 * code goes to the console ([System.out]) instead of a text message; feedback is kept in memory.
 */
class BackendServer internal constructor() {
    private val guestTokens = ConcurrentHashMap<String, String>()
    private val loginTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val received: MutableList<Feedback> = Collections.synchronizedList(ArrayList())
    private val random = SecureRandom()

    internal val server: HttpServer = startServer("backend", ::route)

    /** Base URL of the back end, ending in "/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The feedback received so far, oldest first. */
    val feedbacks: List<Feedback> get() = synchronized(received) { received.toList() }

    /** The SMS code last sent to [phoneNumber] and not used yet, null when there is none. */
    fun smsCode(phoneNumber: String): String? = smsCodes[phoneNumber]

    /** One feedback as the app sends it (feedback/add.json). */
    data class Feedback(
        val appSource: String? = null,
        val appVersion: String? = null,
        val deviceId: String? = null,
        val content: String? = null,
        val contactInformation: String? = null,
        val feedbackType: Int? = null
    )

    /** The fields read from the JSON bodies of the guest registration and the config list. */
    private class Fields(val reqimei: String? = null, val configKey: String? = null)

    private fun route(call: Exchange) {
        when (call.path) {
            "ntyyap/agmbrv/user/touristsRegisterOrGetInfo.json" -> registerTourist(call)
            "ntyyap/agmbrv/user/sendAuthSms.json" -> sendSms(call)
            "ntyyap/agmbrv/user/phoneLoginAccount.json" -> phoneLogin(call)
            "ntyyap/agmbrv/protocol/config/getConfig.json" -> ok(call, agreementLinks())
            "ntyyap/agmbrv/configInfo/list.json" -> configInfo(call)
            "ntyyap/agmbrv/feedback/add.json" -> addFeedback(call)
            else -> call.answer(404, envelope(404, "not found: /${call.path}", null))
        }
    }

    /** One guest token per device id (header or body `reqimei`). */
    private fun registerTourist(call: Exchange) {
        val deviceId = call.header("reqimei") ?: call.json(Fields::class.java)?.reqimei
        if (deviceId.isNullOrEmpty()) return refuse(call, 400, "reqimei为空")
        val token = guestTokens.computeIfAbsent(deviceId) { "guest-" + UUID.randomUUID() }
        ok(call, mapOf("token" to token))
    }

    /** Issues a 4-digit code for the phone number and "sends" it: prints it on the console. */
    private fun sendSms(call: Exchange) {
        val phone = call.query["phoneNumber"]
        if (phone.isNullOrEmpty()) return refuse(call, 400, "手机号为空")
        val code = String.format("%04d", random.nextInt(10000))
        smsCodes[phone] = code
        println("[stand-in SMS] to $phone: 您的验证码是 $code")
        ok(call, null)
    }

    /**
     * Logs in with the SMS code: an unknown `token` header is an expired guest token (message
     * "token过期"), a wrong code is refused, the right one answers a new login token.
     */
    private fun phoneLogin(call: Exchange) {
        val phone = call.query["phoneNumber"] ?: ""
        val token = call.header("token")
        if (!token.isNullOrEmpty() && token !in guestTokens.values && token !in loginTokens) {
            return refuse(call, 401, "token过期，请重新获取")
        }
        val expected = smsCodes[phone]
        if (expected == null || expected != call.query["code"]) return refuse(call, 500, "验证码错误")
        smsCodes.remove(phone)
        val login = "user-" + UUID.randomUUID()
        loginTokens.add(login)
        ok(call, mapOf("token" to login))
    }

    /** The agreement links of the settings (protocol.<type>=<url>), by type. */
    private fun agreementLinks(): List<Map<String, Any>> =
        Settings.group("protocol.").map { (type, link) -> mapOf("protocolType" to type.toInt(), "protocolUrl" to link) }
            .sortedBy { it["protocolType"] as Int }

    /** The config record of the settings for the asked `configKey`: its fields as a JSON string. */
    private fun configInfo(call: Exchange) {
        val key = call.json(Fields::class.java)?.configKey ?: ""
        val fields = Settings.group("$key.")
        if (key.isEmpty() || fields.isEmpty()) return refuse(call, 404, "没有配置: $key")
        val value = LinkedHashMap<String, Any>()
        for ((name, text) in fields) {
            if (name == "status") continue
            value[name] = if (text == "true" || text == "false") text.toBoolean() else text
        }
        ok(call, mapOf("configValue" to gson.toJson(value), "status" to (fields["status"]?.toInt() ?: 1)))
    }

    private fun addFeedback(call: Exchange) {
        val feedback = call.json(Feedback::class.java) ?: return refuse(call, 400, "反馈为空")
        received.add(feedback)
        println("[stand-in backend] feedback #${received.size} from ${feedback.deviceId}: ${feedback.content}")
        ok(call, "提交成功")
    }

    private fun ok(call: Exchange, data: Any?) = call.answer(200, envelope(200, "success", data))

    private fun refuse(call: Exchange, code: Int, message: String) = call.answer(200, envelope(code, message, null))

    private fun envelope(code: Int, message: String, data: Any?): Map<String, Any?> =
        linkedMapOf("code" to code, "message" to message, "data" to data)
}
