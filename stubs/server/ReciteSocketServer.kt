/*
 * Stand-in for the app's Chinese recite WebSocket (Config.getReciteSocketUrl()), part of the app's
 * own server, which is not in the project: a loopback WebSocket server that marks each recognised
 * chunk the app sends against the chosen paragraphs of the chapter from its own state, and answers
 * with the reciting position, the wrong characters and the sentence counts (ReciteResultEntity).
 */
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Protocol (as ReciteMainActivity speaks it): the app connects with chapter_id, is_sys, paragraph
 * ("all" or "1+3"), skip, audio_format, plus task_id to go on with a timed-out task, and
 * "Authorization: JWT <token>". It sends {status, algo_res, client_send_time}: 0 a tip was asked,
 * 1 a recognised chunk, 2 the end. Each message is answered with the position and errors so far;
 * reaching the end of the text gives "end", an end sent by the app "client end", and no recognised
 * text for [idleMillis] "time out" (the task can then be continued with its task_id). A user who may not
 * recite (not VIP, no free trial left) is closed with 1002.
 */
class ReciteSocketServer(private val backend: BackendServer) :
    WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {

    class Session(val taskId: String, val userId: Int, val isSys: Int, val chapterId: Int, tokens: List<ZhToken>) :
        Recitation<ZhToken>(tokens) {
        var tips = 0

        val sentences: List<Pair<Int, Int>> get() = tokens.filter { it.element in zhSentenceSymbols }.map { it.paragraph to it.sentence }.distinct()

        /** Sentences fully recited without a wrong character. */
        val rightSentences: List<Pair<Int, Int>>
            get() {
                val unfinished = tokens.drop(cursor).map { it.paragraph to it.sentence }.toSet()
                val wrong = errors.map { it.paragraph to it.sentence }.toSet()
                return sentences.filter { it !in unfinished && it !in wrong }
            }
    }

    /** How long a task waits for the next chunk before it answers "time out". */
    @Volatile
    var idleMillis = 60_000L

    private val sessions = ConcurrentHashMap<WebSocket, Session>()
    private val tasks = ConcurrentHashMap<String, Session>()
    private val timers = ConcurrentHashMap<WebSocket, ScheduledFuture<*>>()
    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "recite-socket-timer").apply { isDaemon = true } }
    private val gson = Gson()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val query = URI.create(handshake.resourceDescriptor).rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            // The app joins a paragraph list with a plain "+", which is no encoded space here.
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }.replace("+", "%2B"), "UTF-8")
        }
        val user = backend.users[handshake.getFieldValue("Authorization").removePrefix("JWT ")]
        val chapterId = query["chapter_id"]?.toIntOrNull() ?: 0
        // The user's own texts (is_sys 0) are the ones kept by the content endpoints, one paragraph
        // per line, as eval/UserChapter/{id} serves them.
        val chapter = if (query["is_sys"] == "0") {
            contentState(backend).chapters[chapterId]?.takeIf { user != null && it.userId == user.get("id").asInt }?.let { text ->
                ZhChapter(text.id, text.title, "", "", false, text.details.flatMap { it.split('\n') }.filter { it.isNotBlank() }.map { listOf(it) })
            }
        } else chineseChapters[chapterId]
        if (user == null || chapter == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "not signed in or no such chapter")
            return
        }
        val state = reciteState(backend)
        val resumed = query["task_id"]?.let { tasks[it] }
        if (resumed == null && !state.mayRecite(user)) {
            conn.close(CloseFrame.PROTOCOL_ERROR, "no recite permission")
            return
        }
        val session = resumed ?: run {
            state.useTrial(user)
            val paragraphs = query["paragraph"].orEmpty().split('+').mapNotNull { it.trim().toIntOrNull() }.toSet()
            val tokens = chapter.tokens().filter { paragraphs.isEmpty() || it.paragraph in paragraphs }
            Session(UUID.randomUUID().toString(), user.get("id").asInt, query["is_sys"]?.toIntOrNull() ?: 1, chapter.id, tokens)
                .also { tasks[it.taskId] = it }
        }
        sessions[conn] = session
        armTimer(conn, session)
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val session = sessions[conn] ?: return
        val msg = runCatching { JsonParser.parseString(message).asJsonObject }.getOrNull() ?: return
        when (msg.get("status")?.asInt) {
            0 -> {
                session.tips++
                conn.send(reply(session, "tips"))
            }
            1 -> {
                val algoRes = msg.get("algo_res")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                // Only recognised speech keeps the task alive; silence runs into the time-out.
                if (algoRes.isNotBlank()) armTimer(conn, session)
                session.mark(heardCharacters(algoRes))
                val done = session.cursor >= session.tokens.size
                if (done) finish(conn, session)
                conn.send(reply(session, if (done) "end" else "reciting"))
            }
            2 -> {
                finish(conn, session)
                conn.send(reply(session, "client end"))
            }
            else -> Unit
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        sessions.remove(conn)
        timers.remove(conn)?.cancel(false)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        conn?.let { sessions.remove(it); timers.remove(it)?.cancel(false) }
    }

    override fun onStart() {}

    private fun armTimer(conn: WebSocket, session: Session) {
        timers.put(conn, scheduler.schedule({
            if (sessions[conn] === session && conn.isOpen) {
                conn.send(reply(session, "time out"))
                sessions.remove(conn)
            }
        }, idleMillis, TimeUnit.MILLISECONDS))?.cancel(false)
    }

    /**
     * The characters heard: the recognised text may be plain text or a JSON result whose string
     * values hold the text.
     */
    private fun heardCharacters(algoRes: String): List<String> {
        val text = runCatching {
            JsonParser.parseString(algoRes).asJsonObject.entrySet()
                .filter { it.value.isJsonPrimitive && it.value.asJsonPrimitive.isString }.joinToString("") { it.value.asString }
        }.getOrNull() ?: algoRes
        return text.map { it.toString() }.filter { it.isNotBlank() && it !in zhAllSymbols }
    }

    /** Ends the task: records it with its sentence errors, as the statistics endpoints read them. */
    private fun finish(conn: WebSocket, session: Session) {
        timers.remove(conn)?.cancel(false)
        if (tasks.remove(session.taskId) == null) return
        val user = backend.users.values.firstOrNull { it.get("id").asInt == session.userId } ?: return
        reciteState(backend).addAttempt(user, attempt(session))
    }

    /** The result so far of a task that has not ended (a timed-out one), or null. */
    fun snapshot(taskId: String): Attempt? = tasks[taskId]?.let { attempt(it) }

    private fun attempt(session: Session): Attempt {
        val right = session.rightSentences.size
        return Attempt(session.taskId, session.isSys, session.chapterId, 1, right, session.sentences.size - right, session.sentences.size, session.errorRanges())
    }

    private fun reply(session: Session, status: String): String =
        gson.toJson(session.reply(session.taskId, status, session.sentences.size, session.rightSentences.size))

    companion object {
        private val servers = ConcurrentHashMap<BackendServer, ReciteSocketServer>()

        /** The socket of [backend] (tests shorten its time-out). */
        fun of(backend: BackendServer): ReciteSocketServer? = servers[backend]

        /** Starts the socket of [backend] on a free loopback port and points the app at it. */
        fun startFor(backend: BackendServer): ReciteSocketServer = servers.getOrPut(backend) {
            ReciteSocketServer(backend).apply {
                isReuseAddr = true
                start()
                // start() binds on its own thread; the port is known once it is bound.
                val end = System.currentTimeMillis() + 5000
                while (port == 0 && System.currentTimeMillis() < end) Thread.sleep(5)
                System.setProperty("scooterrecite.ws_url", "ws://localhost:$port/ws/recite/")
            }
        }
    }
}
