package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import server.BackendServer.Reply
import java.util.concurrent.ConcurrentHashMap

/**
 * Endpoints of English reciting (ReciteEnglishMainActivity, FastRememberActivity): the English
 * chapters with their paragraphs or dialogue lines, and the text prepared for on-device
 * recognition. The English recite socket (EnglishSocketServer) is started here too.
 */
internal fun BackendServer.englishRoutes() {
    EnglishSocketServer.startFor(this)

    route("GET", "eval/English_chapter/(\\d+)/?") { _, m ->
        val chapter = englishChapters[m.groupValues[1].toInt()]
            ?: return@route Reply(404, mapOf("status" to 404, "msg" to "课文不存在"))
        ok("data" to chapter.data(), "chapters_id" to englishChapters.values.filter { it.unit == chapter.unit }.map { it.id })
    }

    // The words of the chosen paragraphs or role, for the recognizer to listen for.
    route("POST", "eval/en_text_info/?") { call, _ ->
        withUser(call) {
            val body = JsonParser.parseString(call.body.ifEmpty { "{}" }).asJsonObject
            val chapter = englishChapter(body.get("is_sys")?.asInt ?: 1, body.get("chapter_id")?.asInt ?: 0, it)
                ?: return@withUser Reply(404, mapOf("status" to 404, "msg" to "课文不存在"))
            val paragraph = body.get("paragraph")?.asString ?: "all"
            val role = body.get("role")?.asString ?: "all"
            val words = chapter.scope(paragraph, role).filter { !it.isSymbol }.map { it.heard }
            val textJson = JsonObject().apply {
                addProperty("chapter_id", chapter.id)
                add("words", Gson().toJsonTree(words))
            }
            ok("text_json" to textJson.toString())
        }
    }
}

/**
 * A chapter to recite: a system chapter, or one of [user]'s own English texts (isSys 0), whose lines
 * are its paragraphs.
 */
internal fun BackendServer.englishChapter(isSys: Int, id: Int, user: JsonObject): EnChapter? =
    if (isSys == 1) englishChapters[id]
    else contentState(this).chapters[id]?.takeIf { it.userId == user.get("id").asInt }?.let { text ->
        EnChapter(text.id, 0, text.title, "", text.details.flatMap { it.split('\n') }.filter { it.isNotBlank() }.map { null to listOf(it) })
    }

/** One word or mark of a text, numbered like the app numbers them (ReciteEnglishViewModel). */
internal class EnToken(element: String, paragraph: Int, wordIndex: Int, sentence: Int) : RecitedToken(element, paragraph, wordIndex, sentence) {
    override val isSymbol: Boolean get() = element.trim().isEmpty() || element.trim() in enSentenceSymbols
    override val heard: String get() = element.lowercase().filter { it.isLetterOrDigit() || it == '\'' }
}

internal val enSentenceSymbols = listOf("。", "！", "？", "；", ".", "!", "?", ";", "…")

/**
 * An English chapter. [lines] are (role, pieces): the role is null for the paragraphs of a plain
 * text (tag 2) and set for the lines of a dialogue (tag 1).
 */
internal class EnChapter(
    val id: Int, val unit: Int, val title: String, val subtitle: String, val lines: List<Pair<String?, List<String>>>
) {
    val tag: Int get() = if (lines.any { it.first != null }) 1 else 2

    fun data(): Map<String, Any?> = linkedMapOf(
        "tag" to tag,
        "title" to title,
        "subtitle" to subtitle,
        "main_title" to title,
        "source_from" to "人教版",
        "details" to if (tag == 1) lines.map { mapOf("role" to it.first, "content" to it.second) } else lines.map { it.second },
        "roles" to lines.mapNotNull { it.first }.distinct().map { role ->
            mapOf("role" to role, "sentence_total" to tokens().filter { t -> lines[t.paragraph].first == role && t.element in enSentenceSymbols }.size)
        }
    )

    /** Splits like the app: a space ends a word, a sentence mark is a token of its own. */
    fun tokens(): List<EnToken> = lines.flatMapIndexed { p, line ->
        val result = mutableListOf<EnToken>()
        var temp = StringBuilder()
        var w = 0
        var s = 0
        for (c in line.second.joinToString("")) {
            if (c == ' ') {
                temp.append(c)
                if (temp.toString() != " ") {
                    result += EnToken(temp.toString(), p, w++, s)
                    temp = StringBuilder()
                }
            } else if (c.toString() in enSentenceSymbols) {
                result += EnToken(temp.toString(), p, w++, s)
                temp = StringBuilder()
                result += EnToken(c.toString(), p, w++, s++)
            } else if (c != '\n') {
                temp.append(c)
            }
        }
        if (temp.isNotEmpty()) result += EnToken(temp.toString(), p, w, s)
        result
    }

    /** The tokens to recite: paragraphs "all" or "0+2", or the lines of one role ("all" for every line). */
    fun scope(paragraph: String, role: String): List<EnToken> {
        val paragraphs = paragraph.split('+').mapNotNull { it.trim().toIntOrNull() }.toSet()
        return tokens().filter { t ->
            if (tag == 1) role == "all" || lines[t.paragraph].first == role
            else paragraph == "all" || paragraphs.isEmpty() || t.paragraph in paragraphs
        }
    }
}

/** The English chapters of this stand-in; chapters of one unit are listed together (chapters_id). */
internal val englishChapters: Map<Int, EnChapter> = listOf(
    EnChapter(
        201, 1, "Unit 1 My School", "Section A",
        listOf(
            null to listOf("This is my school. ", "It is big and beautiful."),
            null to listOf("I like my school very much. ", "My teachers are kind.")
        )
    ),
    EnChapter(
        202, 1, "Unit 1 Let's Talk", "Section B",
        listOf(
            "Lily" to listOf("Good morning, Tom. ", "How are you?"),
            "Tom" to listOf("Good morning, Lily. ", "I am fine, thank you."),
            "Lily" to listOf("Nice to meet you.")
        )
    )
).associateBy { it.id }

/** The last English recitation per user, chapter and source, as the socket left it. */
internal val englishResults = ConcurrentHashMap<String, EnglishSocketServer.Session>()
