package server

import com.google.gson.JsonObject

/**
 * Endpoints of the child mode: the textbook editions of a grade, the primary-school lessons of a
 * grade (from the stand-in's Chinese and English catalogues, chineseChapters and englishChapters)
 * with each lesson's completion for the signed-in user, and the recommended lists for children.
 */
/** Recommended lists for children per language (1 Chinese, 2 English): id, title and lesson ids. */
private val childRecommends = mapOf(
    1 to listOf(Triple(1, "必背古诗", listOf(101)), Triple(2, "国学启蒙", listOf(102))),
    2 to listOf(Triple(3, "English for kids", listOf(201, 202)))
)

/**
 * A lesson is completed once the user recited all of it: a Chinese attempt with every sentence
 * right, or an English recitation that reached the end of the text.
 */
private fun BackendServer.hasCompleted(user: JsonObject?, id: Int, language: Int): Boolean {
    user ?: return false
    return if (language == 2) {
        val session = englishResults["${user.get("id").asInt}-1-$id"] ?: return false
        session.tokens.isNotEmpty() && session.cursor >= session.tokens.size && session.errors.isEmpty()
    } else {
        reciteState(this).attempts(user, 1, id, 1).any { it.total > 0 && it.right >= it.total }
    }
}

private fun BackendServer.lessonJson(id: Int, language: Int, call: BackendServer.Call): Map<String, Any?>? {
    val title = (if (language == 2) englishChapters[id]?.title else chineseChapters[id]?.title) ?: return null
    return linkedMapOf(
        "id" to id,
        "title" to title,
        "main_title" to title,
        "is_sys" to true,
        "language" to language,
        "has_completed" to hasCompleted(call.token?.let { users[it] }, id, language)
    )
}

internal fun BackendServer.childRoutes() {
    // Textbook editions of a grade, one per volume.
    route("GET", "eval/textbook/img/([^/]+)/(\\d+)/?") { _, m ->
        val language = m.groupValues[2].toInt()
        val name = if (language == 2) "人教PEP" else "部编版"
        ok("data" to listOf(1, 2).map { volume ->
            linkedMapOf("version_name" to name, "version_num" to 1, "show_img" to null, "subject" to mapOf("volume" to volume))
        })
    }
    // The lessons of a primary-school grade and volume, with the user's completion.
    route("GET", "eval/(Chapter|English_chapter)/([一二三四五六]年级)/(\\d+)/(\\d+)/?") { call, m ->
        val language = if (m.groupValues[1] == "English_chapter") 2 else 1
        val ids = if (language == 2) englishChapters.keys else chineseChapters.keys
        ok("data" to ids.sorted().mapNotNull { lessonJson(it, language, call) })
    }
    // Recommended lists for children with their lessons.
    route("GET", "eval/recommend/v2/(\\d+)(/[^/]+)?/?") { call, m ->
        val language = m.groupValues[1].toInt()
        ok("data" to childRecommends[language].orEmpty().map { (id, title, ids) ->
            linkedMapOf(
                "id" to id, "title" to title, "language" to language,
                "chapters" to ids.mapNotNull { lessonJson(it, language, call) }
            )
        })
    }
}
