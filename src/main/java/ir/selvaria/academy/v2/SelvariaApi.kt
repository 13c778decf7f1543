/*
 * Wraps the site's HTTP endpoints as suspend functions that run on the IO dispatcher. Most calls
 * build a JSON body with an action and pass it to post, which throws ApiException for non-2xx
 * replies, unparsable bodies and refused responses. checkout and publicRequest add a session token
 * and extra fields before posting. requestPasswordReset sends a form body instead and maps each
 * reply to a PasswordResetOutcome. Each request opens and disconnects its own connection, so the
 * only shared state is baseUrl.
 */
package ir.selvaria.academy.v2

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Paths are joined to baseUrl by plain concatenation, so a baseUrl ending in '/' gives a double
 * slash.
 */
class SelvariaApi(private val baseUrl: String = "https://training-site.example") {
    private suspend fun post(path: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 8_000
            readTimeout = 20_000
            doOutput = true
            // With redirects off, a 3xx reply falls outside 200..299 and becomes an ApiException.
            instanceFollowRedirects = false
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }
        try {
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A non-2xx reply is read from errorStream, which can be null, but only the status
            // code reaches the exception.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) throw ApiException("HTTP $code")
            val json = try { JSONObject(text) } catch (_: Exception) { throw ApiException("Invalid server JSON") }
            // A reply that parses can still be refused by the flag checked here; its error field,
            // or a default text, becomes the message.
            if (!json.optBoolean("")) throw ApiException(json.optString("error", "Server rejected request"))
            json
        } finally { connection.disconnect() }
    }

    /**
     * Sends only an action, with no session token.
     */
    suspend fun siteConfig() = post("/public_proxy_V21.php", JSONObject().put("action", "public_site_config"))

    suspend fun login(email: String, password: String) = post(
        "/release_checkout_proxy_V20_4_16.php",
        JSONObject().put("action", "login").put("email", email).put("password", password),
    )

    suspend fun requestPasswordReset(email: String): PasswordResetOutcome = withContext(Dispatchers.IO) {
        val url = URL(baseUrl + "/send_reset.php")
        // The built URL must be HTTPS on this host, compared case-insensitively, so an instance
        // with another baseUrl throws IllegalArgumentException before any connection opens.
        require(url.protocol == "https" && url.host.equals("training-site.example", true)) { "Untrusted reset endpoint" }
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 8_000
            readTimeout = 20_000
            instanceFollowRedirects = false
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-store")
        }
        try {
            // Form encoding turns a space into '+' and '@' into %40, so "a b@x" is sent as
            // email=a+b%40x.
            val encodedEmail = URLEncoder.encode(email, "UTF-8")
            connection.outputStream.use { it.write("email=$encodedEmail".toByteArray(Charsets.UTF_8)) }
            // 429 is tested before the 2xx range; any other status, including an unfollowed
            // redirect, yields UNAVAILABLE, while I/O failures still propagate.
            when (connection.responseCode) {
                429 -> PasswordResetOutcome.RATE_LIMITED
                in 200..299 -> {
                    // Bodies larger than 8192 chars are discarded.
                    val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                        val buffer = StringBuilder()
                        val chars = CharArray(1024)
                        // Reads 1024-char chunks until the buffer passes 8192, so at most one
                        // chunk past the limit is read; a 9000-char body stops there and yields an
                        // empty string.
                        while (buffer.length <= 8192) {
                            val read = reader.read(chars).takeIf { it != -1 } ?: break
                            buffer.appendRange(chars, 0, read)
                        }
                        if (buffer.length > 8192) "" else buffer.toString()
                    }
                    // An empty or oversized body ends here as UNAVAILABLE without parsing.
                    if (body.isBlank()) return@withContext PasswordResetOutcome.UNAVAILABLE
                    val json = try { JSONObject(body) } catch (_: Exception) { return@withContext PasswordResetOutcome.UNAVAILABLE }
                    if (json.optBoolean("")) PasswordResetOutcome.ACCEPTED else PasswordResetOutcome.UNAVAILABLE
                }
                else -> PasswordResetOutcome.UNAVAILABLE
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * These checkout wrappers differ only in action and extra fields; createOrder always asks for
     * quantity 1.
     */
    suspend fun myOrders(sessionToken: String) = checkout("get_my_orders", sessionToken)
    suspend fun order(sessionToken: String, orderId: String) = checkout("get_my_order", sessionToken) { put("order_id", orderId) }
    suspend fun createOrder(sessionToken: String, product: String) = checkout("create_order_live", sessionToken) {
        put("product", product); put("quantity", 1)
    }
    suspend fun submitTxid(sessionToken: String, orderId: String, txid: String) = checkout("update_txid_live", sessionToken) {
        put("order_id", orderId); put("txid", txid)
    }

    /**
     * extras runs after action and session_token are set, so a put with either key replaces it.
     */
    private suspend fun checkout(action: String, sessionToken: String, extras: JSONObject.() -> Unit = {}): JSONObject {
        val body = JSONObject().put("action", action).put("session_token", sessionToken)
        body.extras()
        return post("/release_checkout_proxy_V20_4_16.php", body)
    }

    suspend fun licenseLogin(email: String, password: String) = post(
        "/student_licenses_proxy_V2.php",
        JSONObject().put("action", "license_login").put("email", email).put("password", password),
    )

    /**
     * Sends both the checkout session token and the license session token in one body.
     */
    suspend fun myLicenses(checkoutSession: String, licenseSession: String) = post(
        "/student_licenses_proxy_V2.php",
        JSONObject().put("action", "get_my_licenses").put("session_token", checkoutSession)
            .put("license_session_token", licenseSession),
    )

    suspend fun myTickets(sessionToken: String) = publicRequest("get_my_tickets", sessionToken)
    suspend fun createTicket(sessionToken: String, subject: String, message: String) = publicRequest("create_ticket", sessionToken) {
        put("subject", subject); put("message", message)
    }

    /**
     * Same shape as checkout, but posts to the public proxy endpoint.
     */
    private suspend fun publicRequest(action: String, sessionToken: String, extras: JSONObject.() -> Unit = {}): JSONObject {
        val body = JSONObject().put("action", action).put("session_token", sessionToken)
        body.extras()
        return post("/public_proxy_V21.php", body)
    }
}
