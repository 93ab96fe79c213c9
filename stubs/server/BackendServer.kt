/*
 * Stand-in for the app's own REST server (Config.BASE_URL), which is not part of this project: a
 * small HTTP server on a loopback port that answers the endpoints the app's jobs call, from its own
 * in-memory state, in the JSON shapes the app's beans read. Runs and tests start it and point the
 * "scooterrecite.base_url" setting at it.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class BackendServer(port: Int = 0) {

    class Call(val method: String, val path: String, val token: String?, val query: Map<String, String>, val body: String)

    class Reply(val code: Int, val json: Any)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val routes = mutableListOf<Triple<String, Regex, (Call, MatchResult) -> Reply>>()
    private val gson = Gson()

    /** Signed-in users by token. */
    val users = ConcurrentHashMap<String, JsonObject>()

    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        // The pictures the routes hand out (banners, medals, share pictures): one plain placeholder.
        route("GET", "(static|media)/.+\\.(png|jpg)") { _, _ -> Reply(200, placeholderPng) }
        homeRoutes()
        englishRoutes()
        reciteRoutes()
        meRoutes()
        childRoutes()
        contentRoutes()
        server.createContext("/") { handle(it) }
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    /** Adds a user who is signed in with [token]; new users are not VIP. */
    fun addUser(token: String, nickname: String, phone: String = "13800000000"): JsonObject =
        JsonObject().apply {
            addProperty("id", users.size + 1)
            addProperty("nickname", nickname)
            addProperty("phone", phone)
            addProperty("vip_type", 0)
            addProperty("is_vip", false)
        }.also { users[token] = it }

    /** Answers [method] requests whose path (no leading slash) matches [pattern]. */
    fun route(method: String, pattern: String, handler: (Call, MatchResult) -> Reply) {
        routes += Triple(method, Regex(pattern), handler)
    }

    fun ok(vararg fields: Pair<String, Any?>): Reply =
        Reply(200, linkedMapOf<String, Any?>("status" to 200, "msg" to "success").apply { putAll(fields) })

    fun withUser(call: Call, block: (JsonObject) -> Reply): Reply {
        val user = call.token?.let { users[it] } ?: return Reply(401, mapOf("status" to 401, "msg" to "登录已失效，请重新登录"))
        return block(user)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            java.net.URLDecoder.decode(kv[0], "UTF-8") to java.net.URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("JWT ")
        val call = Call(exchange.requestMethod, path, token, query, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val reply = routes.firstNotNullOfOrNull { (method, regex, handler) ->
            if (method != call.method) null else regex.matchEntire(path)?.let { handler(call, it) }
        } ?: Reply(404, mapOf("status" to 404, "msg" to "not found"))
        val bytes = reply.json as? ByteArray ?: gson.toJson(reply.json).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (reply.json is ByteArray) "image/png" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** An 8×8 picture of one light colour. */
        private val placeholderPng: ByteArray by lazy {
            val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
            for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0xD9E6FF)
            java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        }

        @Volatile
        private var shared: BackendServer? = null

        /** The one server of this process, started on a free port, with the app pointed at it. */
        @JvmStatic
        @Synchronized
        fun startShared(): BackendServer = shared ?: BackendServer().start().also {
            System.setProperty("scooterrecite.base_url", it.url)
            shared = it
        }
    }
}
