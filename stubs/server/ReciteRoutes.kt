package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import server.BackendServer.Reply
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap

/**
 * Endpoints of reciting: the Chinese chapters, recite permission (VIP or a free trial of the
 * server's state), statistics, sentence errors, recite records and history, the recite cache,
 * textbook audio and share records. The Chinese recite socket (ReciteSocketServer) is started here
 * too; English statistics come from the English socket's results (EnglishRoutes).
 */
internal fun BackendServer.reciteRoutes() {
    ReciteSocketServer.startFor(this)
    val state = reciteState(this)

    route("GET", "eval/Chapter/(\\d+)/?") { _, m ->
        val chapter = chineseChapters[m.groupValues[1].toInt()]
            ?: return@route Reply(404, mapOf("status" to 404, "msg" to "课文不存在"))
        ok("data" to chapter.data())
    }

    route("POST", "eval/recite_permission/?") { call, _ ->
        withUser(call) { user -> ok("has_permission" to state.mayRecite(user)) }
    }

    // Statistics of the user's recitations of one chapter; with task_id, of that task only.
    route("POST", "eval/record_detail_total/?") { call, _ ->
        withUser(call) { user ->
            val body = parse(call.body)
            val chapterId = body.get("chapter_id")?.asInt ?: 0
            val isSys = body.get("is_sys")?.asInt ?: 1
            val language = body.get("language")?.asInt ?: 1
            val taskId = body.get("task_id")?.asString
            val attempts = if (language == 2) {
                listOfNotNull(englishResults["${user.get("id").asInt}-$isSys-$chapterId"]?.let { englishAttempt(it) })
                    .filter { taskId == null || it.taskId == taskId }
            } else {
                state.attempts(user, isSys, chapterId, 1).filter { taskId == null || it.taskId == taskId }
                    .ifEmpty { listOfNotNull(taskId?.let { ReciteSocketServer.of(this)?.snapshot(it) }) }
            }
            val last = attempts.lastOrNull()
            val errorTotals = attempts.flatMap { a -> a.errors.keys }.groupingBy { it }.eachCount()
            ok(
                "record" to mapOf(
                    "right_amount" to (last?.right ?: 0),
                    "wrong_amount" to (last?.wrong ?: 0),
                    "sentence_total" to (last?.total ?: 0)
                ),
                "data" to errorTotals.map { (k, n) -> mapOf("paragraph" to k.first, "sentence_index" to k.second, "error_total" to n) }
            )
        }
    }

    // Each recorded attempt at one sentence with its wrong ranges, counted within the sentence.
    route("GET", "eval/record_detail/(\\d+)/(\\d+)/(\\d+)/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val (isSys, chapterId, paragraph, sentence) = m.groupValues.drop(1).map { it.toInt() }
            val language = call.query["language"]?.toIntOrNull() ?: 1
            val attempts = if (language == 2) listOfNotNull(englishResults["${user.get("id").asInt}-$isSys-$chapterId"]?.let { englishAttempt(it) })
            else state.attempts(user, isSys, chapterId, 1)
            ok("data" to attempts.mapNotNull { it.errors[paragraph to sentence] }.map { mapOf("word_index" to it) })
        }
    }

    // A fill-in recitation's result, sent by the app when it ends.
    route("POST", "eval/recite_record/?") { call, _ ->
        withUser(call) { user ->
            val body = parse(call.body)
            val right = body.get("right_amount")?.asInt ?: 0
            val wrong = body.get("wrong_amount")?.asInt ?: 0
            state.addAttempt(
                user, Attempt(
                    null, body.get("is_sys")?.asInt ?: 1, body.get("chapter_id")?.asInt ?: 0, body.get("language")?.asInt ?: 1,
                    right, wrong, right + wrong, emptyMap()
                )
            )
            ok()
        }
    }

    route("GET", "eval/record/?") { call, _ ->
        withUser(call) { user -> ok("data" to state.history(user)) }
    }

    route("DELETE", "eval/record/?") { call, _ ->
        withUser(call) { user ->
            val body = parse(call.body)
            state.deleteHistory(user, body.get("is_sys")?.asInt ?: 1, body.get("chapter_id")?.asInt ?: 0, body.get("language")?.asInt ?: 1)
            ok("msg" to "删除成功")
        }
    }

    // Takes a text out of the review plan or puts it back.
    route("PUT", "eval/record/?") { call, _ ->
        withUser(call) { user ->
            val body = parse(call.body)
            val key = HistoryKey(user.get("id").asInt, body.get("is_sys")?.asInt ?: 1, body.get("chapter_id")?.asInt ?: 0, body.get("language")?.asInt ?: 1)
            if (body.get("action")?.asString == "reverse_review") state.noReview.compute(key) { _, v -> !(v ?: false) }
            ok()
        }
    }

    route("GET", "common/cache/(\\d+)/(\\d+)/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val cache = state.caches["${user.get("id").asInt}-${m.groupValues[1]}-${m.groupValues[2]}-${m.groupValues[3]}"]
            ok("data" to cache?.let { JsonParser.parseString(it) })
        }
    }

    route("POST", "common/cache/(\\d+)/(\\d+)/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            state.caches["${user.get("id").asInt}-${m.groupValues[1]}-${m.groupValues[2]}-${m.groupValues[3]}"] = call.body
            ok()
        }
    }

    // One audio address per paragraph of a textbook chapter, served by this server.
    route("GET", "eval/textbook/audio/(\\d+)/(\\d+)/?") { call, m ->
        withUser(call) {
            val chapterId = m.groupValues[2].toInt()
            val paragraphs = chineseChapters[chapterId]?.paragraphs?.size ?: englishChapters[chapterId]?.lines?.size
                ?: return@withUser Reply(200, mapOf("status" to 404, "msg" to "该内容暂无课本音频"))
            ok(
                "task_id" to "",
                "audio_arr" to (1..paragraphs).map { "${url}media/audio/$chapterId/$it.mp3" },
                "title_and_author_url" to "${url}media/audio/$chapterId/title.mp3"
            )
        }
    }

    // The share record of a result picture (multipart: record_img, language, is_sys, chapter_id).
    route("POST", "eval/record/share/?") { call, _ ->
        withUser(call) { user ->
            if (!call.body.contains("name=\"record_img\"")) return@withUser Reply(400, mapOf("status" to 400, "msg" to "缺少图片"))
            val id = state.shares.size + 1
            state.shares[id] = user.get("id").asInt
            ok("record_id" to id.toString())
        }
    }

    route("GET", "eval/record/share/(\\d+)/?") { call, m ->
        withUser(call) {
            val id = m.groupValues[1].toInt()
            if (state.shares[id] == null) return@withUser Reply(404, mapOf("status" to 404, "msg" to "分享不存在"))
            ok("record_img" to "${url}media/share/$id.jpg", "record_audio" to "${url}media/share/$id.wav")
        }
    }
}

private fun parse(body: String): JsonObject =
    runCatching { JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject }.getOrDefault(JsonObject())

/**
 * One recitation: counts and, per (paragraph, sentence), the wrong ranges counted from the start
 * of that sentence.
 */
class Attempt(
    val taskId: String?, val isSys: Int, val chapterId: Int, val language: Int,
    val right: Int, val wrong: Int, val total: Int, val errors: Map<Pair<Int, Int>, List<List<Int>>>,
    val time: Long = System.currentTimeMillis()
)

internal data class HistoryKey(val userId: Int, val isSys: Int, val chapterId: Int, val language: Int)

/** What the reciting endpoints remember, one per server. */
class ReciteState {
    /** Free recitations a user who is not VIP has left; a new user starts with [FREE_TRIALS]. */
    val trials = ConcurrentHashMap<Int, Int>()
    internal val attempts = ConcurrentHashMap<Int, MutableList<Attempt>>()
    internal val noReview = ConcurrentHashMap<HistoryKey, Boolean>()
    internal val caches = ConcurrentHashMap<String, String>()
    internal val shares = ConcurrentHashMap<Int, Int>()

    fun mayRecite(user: JsonObject): Boolean =
        user.get("is_vip")?.asBoolean == true || trials.getOrPut(user.get("id").asInt) { FREE_TRIALS } > 0

    /** Uses one free recitation of a user who is not VIP. */
    fun useTrial(user: JsonObject) {
        if (user.get("is_vip")?.asBoolean == true) return
        trials.compute(user.get("id").asInt) { _, v -> maxOf(0, (v ?: FREE_TRIALS) - 1) }
    }

    fun attempts(user: JsonObject, isSys: Int, chapterId: Int, language: Int): List<Attempt> =
        attempts[user.get("id").asInt].orEmpty().filter { it.isSys == isSys && it.chapterId == chapterId && it.language == language }

    fun addAttempt(user: JsonObject, attempt: Attempt) {
        attempts.getOrPut(user.get("id").asInt) { mutableListOf() }.add(attempt)
    }

    internal fun deleteHistory(user: JsonObject, isSys: Int, chapterId: Int, language: Int) {
        attempts[user.get("id").asInt]?.removeIf { it.isSys == isSys && it.chapterId == chapterId && it.language == language }
    }

    /** One row per text the user recited, newest first, in the shape of RecordStatisticsBean. */
    internal fun history(user: JsonObject): List<Map<String, Any?>> {
        val userId = user.get("id").asInt
        return attempts[userId].orEmpty().groupBy { Triple(it.isSys, it.chapterId, it.language) }
            .map { (k, list) ->
                val title = if (k.third == 2) englishChapters[k.second]?.title else chineseChapters[k.second]?.title
                linkedMapOf(
                    "id" to k.second, "is_sys" to (k.first == 1), "language" to k.third, "title" to title,
                    "update_time" to (list.maxOf { it.time } / 1000).toString(),
                    "right_amount" to list.sumOf { it.right }, "wrong_amount" to list.sumOf { it.wrong },
                    "recite_amount" to list.size,
                    "need_review" to (noReview[HistoryKey(userId, k.first, k.second, k.third)] != true)
                )
            }.sortedByDescending { it["update_time"] as String }
    }

    companion object {
        const val FREE_TRIALS = 3
    }
}

private val reciteStates = ConcurrentHashMap<BackendServer, ReciteState>()

/** The reciting state of [server] (tests read and set it, e.g. the trials left). */
fun reciteState(server: BackendServer): ReciteState = reciteStates.getOrPut(server) { ReciteState() }

internal fun englishAttempt(s: EnglishSocketServer.Session): Attempt {
    val right = s.rightSentences.size
    return Attempt(s.taskId, s.isSys, s.chapterId, 2, right, s.sentences.size - right, s.sentences.size, s.errorRanges())
}

/** A Chinese chapter: its paragraphs, each a list of pieces as the app's details hold them. */
class ZhChapter(
    val id: Int, val title: String, val author: String, val dynasty: String, val alignCenter: Boolean,
    val paragraphs: List<List<String>>
) {
    fun data(): Map<String, Any?> = linkedMapOf(
        "id" to id, "title" to title, "main_title" to title, "author" to author, "dynasty" to dynasty,
        "source_from" to "部编版", "details" to paragraphs, "align_center" to alignCenter, "is_sys" to true, "language" to 1
    )

    /** The characters numbered like the app numbers them: paragraph from 1, character and sentence from 0. */
    fun tokens(): List<ZhToken> = paragraphs.flatMapIndexed { i, pieces ->
        var sentence = 0
        pieces.joinToString("").mapIndexed { w, c ->
            ZhToken(c.toString(), i + 1, w, sentence).also { if (it.element in zhSentenceSymbols) sentence++ }
        }
    }
}

/** A character or word of a text being recited, numbered like the app numbers them. */
abstract class RecitedToken(val element: String, val paragraph: Int, val wordIndex: Int, val sentence: Int) {
    abstract val isSymbol: Boolean

    /** What a recognised piece must equal to match it. */
    abstract val heard: String
}

class ZhToken(element: String, paragraph: Int, wordIndex: Int, sentence: Int) : RecitedToken(element, paragraph, wordIndex, sentence) {
    override val isSymbol: Boolean get() = element.isBlank() || element in zhAllSymbols
    override val heard: String get() = element
}

/** One recitation of [tokens]: how far it got and the tokens said wrong (both recite sockets). */
abstract class Recitation<T : RecitedToken>(val tokens: List<T>) {
    var cursor = 0
    val errors = mutableListOf<T>()

    /**
     * Each heard piece is matched with the next token to recite; one found up to two tokens further
     * on counts the skipped ones wrong, one not found there counts the expected one wrong.
     */
    fun mark(heard: List<String>) {
        for (piece in heard) {
            skipSymbols()
            if (cursor >= tokens.size) return
            val ahead = tokens.drop(cursor).filter { !it.isSymbol }.take(3)
            val found = ahead.indexOfFirst { it.heard == piece }
            if (found < 0) {
                errors += ahead.first()
                cursor = tokens.indexOf(ahead.first()) + 1
            } else {
                errors += ahead.take(found)
                cursor = tokens.indexOf(ahead[found]) + 1
            }
            skipSymbols()
        }
    }

    private fun skipSymbols() {
        while (cursor < tokens.size && tokens[cursor].isSymbol) cursor++
    }

    /** The wrong tokens by (paragraph, sentence), as [start, end) ranges within their sentence. */
    fun errorRanges(): Map<Pair<Int, Int>, List<List<Int>>> = errors.groupBy { it.paragraph to it.sentence }.mapValues { (key, list) ->
        val start = tokens.firstOrNull { it.paragraph == key.first && it.sentence == key.second }?.wordIndex ?: 0
        list.map { listOf(it.wordIndex - start, it.wordIndex - start + 1) }
    }

    /** The position and errors so far, as the app reads them (ReciteResultEntity). */
    fun reply(taskId: String, status: String, sentenceTotal: Int, rightTotal: Int): JsonObject {
        val next = tokens.getOrNull(cursor)
        val last = tokens.lastOrNull()
        return JsonObject().apply {
            addProperty("status", status)
            addProperty("task_id", taskId)
            addProperty("current_paragraph", next?.paragraph ?: ((last?.paragraph ?: 0) + 1))
            addProperty("current_sentence", next?.sentence ?: 0)
            addProperty("current_p_world_index", next?.wordIndex ?: 0)
            add("error_details", Gson().toJsonTree(errors.map {
                mapOf("p_world_array" to listOf(it.wordIndex, it.wordIndex + 1), "paragraph" to it.paragraph, "sentence_index" to it.sentence)
            }))
            addProperty("sentence_total", sentenceTotal)
            addProperty("right_total", rightTotal)
            // How the child recite screens rate an ended recitation: 1 all right (stars), 2 to the end
            // with errors (high-five), 3 ended before the end (try again).
            if (status == "end" || status == "client end") addProperty(
                "completion_status",
                if (cursor < tokens.size) 3 else if (errors.isEmpty()) 1 else 2
            )
        }
    }
}

internal val zhSentenceSymbols = listOf("。", "！", "？", "；", ".", "!", "?", ";", "…")
internal val zhAllSymbols = zhSentenceSymbols + listOf("，", "、", "：", "“", "”", "‘", "’", "（", "）", "《", "》", "—", ",", ":", "\"", "'", "(", ")", "-")

/** The Chinese chapters of this stand-in. */
val chineseChapters: Map<Int, ZhChapter> = listOf(
    ZhChapter(101, "静夜思", "李白", "唐", true, listOf(listOf("床前明月光，疑是地上霜。", "举头望明月，低头思故乡。"))),
    ZhChapter(
        102, "《论语》十二章", "孔子及其弟子", "春秋", false, listOf(
            listOf("子曰：“学而时习之，不亦说乎？", "有朋自远方来，不亦乐乎？", "人不知而不愠，不亦君子乎？”"),
            listOf("曾子曰：“吾日三省吾身：为人谋而不忠乎？", "与朋友交而不信乎？", "传不习乎？”"),
            listOf("子曰：“温故而知新，可以为师矣。”")
        )
    )
).associateBy { it.id }
