/*
 * Stand-in for the app's English recite WebSocket (Config.BASE_EN_WS_URL), part of the app's own
 * server, which is not in the project: a loopback WebSocket server that marks each recognised chunk
 * the app sends against the chosen part of the English chapter from its own state and answers with
 * the reciting position, the wrong words and, at the end, the sentence counts.
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft
import org.java_websocket.exceptions.InvalidDataException
import org.java_websocket.handshake.ServerHandshakeBuilder
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Protocol (as the app speaks it): the app connects with chapter_id, is_sys, skip and role (dialogue)
 * or paragraph, plus task_id to go on with a timed-out task, and "Authorization: JWT <token>". It
 * sends {status, algo_res, client_send_time}: 1 a recognised chunk, 2 the end, 3 a pause. Each
 * chunk is answered with the position and errors so far; the end of the text gives "end", an end
 * sent by the app "client end". A user without recite permission is refused at the handshake.
 */
class EnglishSocketServer(private val backend: BackendServer) :
    WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    /** One recitation: the tokens to recite, how far it got and the words said wrong. */
    internal class Session(
        val taskId: String,
        val userId: Int,
        val isSys: Int,
        val chapterId: Int,
        tokens: List<EnToken>
    ) : Recitation<EnToken>(tokens) {
        /** Sentences in the recited part, as (paragraph, sentence). */
        val sentences: List<Pair<Int, Int>> get() = tokens.filter { it.element in enSentenceSymbols }.map { it.paragraph to it.sentence }

        /** Sentences fully recited without a wrong word. */
        val rightSentences: List<Pair<Int, Int>>
            get() {
                val passed = tokens.take(cursor).map { it.paragraph to it.sentence }.toSet()
                val unfinished = tokens.drop(cursor).map { it.paragraph to it.sentence }.toSet()
                val wrong = errors.map { it.paragraph to it.sentence }.toSet()
                return sentences.filter { it in passed && it !in unfinished && it !in wrong }
            }
    }

    private val sessions = ConcurrentHashMap<WebSocket, Session>()
    private val tasks = ConcurrentHashMap<String, Session>()
    private val gson = Gson()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val query = URI.create(handshake.resourceDescriptor).rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            // The app joins a paragraph list with a plain "+", which is no encoded space here.
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }.replace("+", "%2B"), "UTF-8")
        }
        val token = handshake.getFieldValue("Authorization").removePrefix("JWT ")
        val user = backend.users[token]
        val isSys = query["is_sys"]?.toIntOrNull() ?: 1
        val chapter = user?.let { backend.englishChapter(isSys, query["chapter_id"]?.toIntOrNull() ?: 0, it) }
        if (user == null || chapter == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "not signed in or no such chapter")
            return
        }
        // A new recitation uses a free one of a user who is not VIP, going on with a timed-out task
        // does not.
        val state = reciteState(backend)
        val session = query["task_id"]?.let { tasks[it] }
            ?: Session(
                UUID.randomUUID().toString(), user.get("id").asInt, isSys, chapter.id,
                chapter.scope(query["paragraph"] ?: "all", query["role"] ?: "all")
            ).also {
                tasks[it.taskId] = it
                state.useTrial(user)
            }
        sessions[conn] = session
    }

    /**
     * The same VIP / free-trial rule as the recite-permission endpoint: without permission the
     * handshake is refused, which the app sees as close code 1002.
     */
    override fun onWebsocketHandshakeReceivedAsServer(conn: WebSocket, draft: Draft, request: ClientHandshake): ServerHandshakeBuilder {
        val user = backend.users[request.getFieldValue("Authorization").removePrefix("JWT ")]
        if (user != null && !reciteState(backend).mayRecite(user)) {
            throw InvalidDataException(CloseFrame.PROTOCOL_ERROR, "no recite permission")
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request)
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val session = sessions[conn] ?: return
        val user = backend.users.values.firstOrNull { it.get("id").asInt == session.userId } ?: return
        val msg = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
        when (msg.get("status")?.asInt) {
            1 -> {
                session.mark(words(msg.get("algo_res")?.takeIf { !it.isJsonNull }?.asString.orEmpty()))
                val done = session.cursor >= session.tokens.size
                if (done) finish(session, user)
                conn.send(reply(session, if (done) "end" else "reciting"))
            }
            2 -> {
                finish(session, user)
                conn.send(reply(session, "client end"))
            }
            else -> Unit
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        sessions.remove(conn)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        conn?.let { sessions.remove(it) }
    }

    override fun onStart() {}

    // The words of a recognised chunk: plain text, or the text values of a JSON result.
    private fun words(algoRes: String): List<String> {
        val text = runCatching {
            JsonParser.parseString(algoRes).asJsonObject.entrySet()
                .filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isString }
                .joinToString(" ") { it.value.asString }
        }.getOrNull() ?: algoRes
        return text.split(Regex("[^A-Za-z0-9']+")).map { it.lowercase() }.filter { it.isNotEmpty() }
    }

    // The result is kept for the statistics and sentence details, and goes into the history.
    private fun finish(session: Session, user: JsonObject) {
        englishResults["${session.userId}-${session.isSys}-${session.chapterId}"] = session
        tasks.remove(session.taskId)
        reciteState(backend).addAttempt(user, englishAttempt(session))
    }

    private fun reply(session: Session, status: String): String =
        gson.toJson(session.reply(session.taskId, status, session.sentences.size, session.rightSentences.size))

    companion object {
        private val servers = ConcurrentHashMap<BackendServer, EnglishSocketServer>()

        /** Starts the socket of [backend] on a free loopback port and points the app at it. */
        fun startFor(backend: BackendServer): EnglishSocketServer = servers.getOrPut(backend) {
            EnglishSocketServer(backend).apply {
                isReuseAddr = true
                start()
                // start() binds on its own thread; the port is known once it is bound.
                val end = System.currentTimeMillis() + 5000
                while (port == 0 && System.currentTimeMillis() < end) Thread.sleep(5)
                System.setProperty("scooterrecite.en_ws_url", "ws://localhost:$port/ws/recite_en/")
            }
        }
    }
}
