// Stand-in for the academy's server at https://training-site.example, which can't be had here.
// Written from SelvariaApi's calls alone: it serves them over HTTPS on 127.0.0.1:443, with its state
// in memory, seeded from stubs/seed.json. The JVM maps the name with -Djdk.net.hosts.file=stubs/hosts
// and trusts the certificate in -Djavax.net.ssl.trustStore, which this server also serves with.
package ir.selvaria.academy.v2.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject
import org.junit.rules.ExternalResource

class AcademyServer(seedFile: File = File("stubs/seed.json")) {
    private val seed = JSONObject(seedFile.readText())
    private val products = seed.getJSONArray("products")
    private val students = seed.getJSONArray("students").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
    private val sessions = HashMap<String, JSONObject>()
    private val licenseSessions = HashMap<String, JSONObject>()
    private val resetRequests = HashMap<String, Int>()
    private val random = SecureRandom()
    private var nextOrder = 2001
    private var nextTicket = 601
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    fun start() {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        server.httpsConfigurator = HttpsConfigurator(tls)
        server.createContext("/") { exchange -> respond(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** What the academy's staff do from their panel once a payment is checked. */
    @Synchronized
    fun approve(orderId: String) {
        students.flatMap { it.getJSONArray("orders").objects() }.first { it.optString("order_id") == orderId }.put("status", "approved")
    }

    private fun respond(exchange: HttpExchange) {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, body) = try {
            synchronized(this) { answer(exchange.requestURI.path, text) }
        } catch (_: Exception) {
            400 to refuse("Malformed request")
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.responseHeaders.add("Connection", "close")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, text: String): Pair<Int, JSONObject> {
        if (path == "/send_reset.php") return passwordReset(text)
        val request = JSONObject(text)
        val action = request.optString("action")
        val body = when (path) {
            "/public_proxy_V21.php" -> when (action) {
                "public_site_config" -> ok().put("products", products).put("wallet_bep20", seed.getString("wallet_bep20"))
                "get_my_tickets" -> signedIn(request) { ok().put("tickets", it.getJSONArray("tickets")) }
                "create_ticket" -> signedIn(request) { createTicket(it, request) }
                else -> refuse("Unknown action")
            }
            "/release_checkout_proxy_V20_4_16.php" -> when (action) {
                "login" -> login(request, sessions)
                "get_my_orders" -> signedIn(request) { ok().put("orders", it.getJSONArray("orders")) }
                "get_my_order" -> signedIn(request) { student ->
                    order(student, request)?.let { ok().put("order", JSONObject(it.toString()).put("amount", it.getString("amount") + " USDT")) }
                        ?: refuse("Order not found")
                }
                "create_order_live" -> signedIn(request) { createOrder(it, request) }
                "update_txid_live" -> signedIn(request) { student -> updateTxid(student, request) }
                else -> refuse("Unknown action")
            }
            "/student_licenses_proxy_V2.php" -> when (action) {
                "license_login" -> login(request, licenseSessions)
                "get_my_licenses" -> signedIn(request) { student ->
                    if (licenseSessions[request.optString("license_session_token")] !== student) refuse("Invalid license session")
                    else ok().put("licenses", student.getJSONArray("licenses"))
                }
                else -> refuse("Unknown action")
            }
            else -> return 404 to refuse("Not found")
        }
        return 200 to body
    }

    private fun login(request: JSONObject, tokens: HashMap<String, JSONObject>): JSONObject {
        val email = request.optString("email").trim()
        if (email.isEmpty()) return refuse("Email is required")
        val student = students.firstOrNull { it.getString("email").equals(email, true) && it.getString("password") == request.optString("password") }
            ?: return refuse("Wrong email or password")
        val token = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        tokens[token] = student
        return ok().put("session_token", token).put("name", student.getString("name"))
    }

    private fun signedIn(request: JSONObject, work: (JSONObject) -> JSONObject): JSONObject =
        sessions[request.optString("session_token")]?.let(work) ?: refuse("Invalid session")

    private fun order(student: JSONObject, request: JSONObject): JSONObject? =
        student.getJSONArray("orders").objects().firstOrNull { it.getString("order_id") == request.optString("order_id") }

    private fun createOrder(student: JSONObject, request: JSONObject): JSONObject {
        val product = products.objects().firstOrNull { it.getString("title") == request.optString("product") } ?: return refuse("Unknown product")
        val quantity = request.optInt("quantity", 1)
        if (quantity < 1) return refuse("Quantity must be at least 1")
        val amount = BigDecimal(product.getString("price")).multiply(BigDecimal(quantity)).stripTrailingZeros().toPlainString()
        val order = JSONObject().put("order_id", "SLV-${nextOrder++}").put("product", product.getString("title"))
            .put("status", "pending_payment").put("delivery_status", "").put("amount", amount)
        student.getJSONArray("orders").put(order)
        return ok().put("order", JSONObject().put("order_id", order.getString("order_id")).put("amount", "$amount USDT"))
    }

    private fun updateTxid(student: JSONObject, request: JSONObject): JSONObject {
        val order = order(student, request) ?: return refuse("Order not found")
        val txid = request.optString("txid").trim()
        if (!txid.matches(Regex("0x[0-9a-fA-F]{64}"))) return refuse("Invalid TXID: expected 0x and 64 hex digits")
        order.put("txid", txid).put("status", "under_review")
        return ok().put("order", order)
    }

    private fun createTicket(student: JSONObject, request: JSONObject): JSONObject {
        val subject = request.optString("subject").trim()
        val message = request.optString("message").trim()
        if (subject.isEmpty() || message.isEmpty()) return refuse("Subject and message are required")
        val ticket = JSONObject().put("ticket_id", "T-${nextTicket++}").put("subject", subject).put("message", message)
            .put("status", "open").put("admin_reply", "")
            .put("updated_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
        student.put("tickets", JSONArray(listOf(ticket) + student.getJSONArray("tickets").objects()))
        return ok().put("ticket", ticket)
    }

    /** One request per email is accepted; asking again is rate limited. */
    private fun passwordReset(form: String): Pair<Int, JSONObject> {
        val email = form.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "email" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty().trim()
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return 400 to refuse("Invalid email")
        val asked = resetRequests.merge(email.lowercase(), 1, Int::plus)!!
        return if (asked > 1) 429 to refuse("Too many requests") else 200 to ok()
    }

    private fun ok() = JSONObject().put("", true)

    private fun refuse(message: String) = JSONObject().put("", false).put("error", message)

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}

/** Starts a freshly seeded server before each test (or the start) and stops it after. */
class AcademyServerRule : ExternalResource() {
    lateinit var server: AcademyServer

    override fun before() {
        server = AcademyServer().also { it.start() }
    }

    override fun after() = server.stop()
}
