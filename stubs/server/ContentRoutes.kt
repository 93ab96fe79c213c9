/*
 * Registers the plan, recite-list, own-text, folder and photo-text endpoints on a BackendServer.
 * The routes that touch a user's data go through withUser, so a missing or unknown token gets a
 * 401, and rejected input comes back through fail as HTTP 200 with the real status in the body.
 * Plans, own texts and folders all take their ids from the one ContentState counter, starting at
 * 1001, so ids never repeat across the three kinds. Lookups of a plan, text or folder compare its
 * stored userId with the signed-in user before reading or changing it.
 */
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Endpoints of the plans, own texts (imports), recommendations. Everything a user makes (plans,
 * own texts, folders, the recite list) is kept per server in [ContentState]; the recommended lists
 * and the texts in plans come from the sample chapters of ReciteRoutes / EnglishRoutes.
 *
 * The text recognition of a photo (eval/image2world/) is not an OCR engine: it answers the lines
 * registered for that very image with [registerImageText] (as a test does), else no lines.
 */
internal fun BackendServer.contentRoutes() {
    val state = contentState(this)
    val recite = reciteState(this)

    fun chapterJson(isSys: Boolean, id: Int, language: Int, user: JsonObject): Map<String, Any?>? {
        val title = if (isSys) {
            if (language == 2) englishChapters[id]?.title else chineseChapters[id]?.title
        } else state.chapters[id]?.title
        title ?: return null
        return linkedMapOf(
            "id" to id, "title" to title, "is_sys" to isSys, "language" to language,
            "has_completed" to recite.attempts(user, if (isSys) 1 else 0, id, language).isNotEmpty()
        )
    }

    fun sysChapterJson(id: Int): Map<String, Any?>? =
        chineseChapters[id]?.data() ?: englishChapters[id]?.let {
            linkedMapOf("id" to id, "title" to it.title, "main_title" to it.title, "subtitle" to it.subtitle, "is_sys" to true, "language" to 2)
        }

    fun recommendJson(r: SampleList): Map<String, Any?> = linkedMapOf(
        "id" to r.id, "volume" to r.volume, "language" to r.language, "title" to r.title, "img" to null,
        "chapters" to r.chapters.mapNotNull { sysChapterJson(it) }
    )

    fun userChapterJson(c: UserText, user: JsonObject): Map<String, Any?> = linkedMapOf(
        "id" to c.id, "title" to c.title, "summary" to c.details.joinToString("").take(40), "language" to c.language,
        "recite_amount" to recite.attempts(user, 0, c.id, c.language).size
    )

    fun ownText(user: JsonObject, id: Int): UserText? =
        state.chapters[id]?.takeIf { it.userId == user.get("id").asInt }

    // ---- plans
    route("GET", "eval/recite_plan/?") { call, _ ->
        withUser(call) { user ->
            ok("plans" to state.plans.values.filter { it.userId == user.get("id").asInt }.sortedBy { it.id }
                .map { mapOf("id" to it.id, "title" to it.title) })
        }
    }
    route("POST", "eval/recite_plan/?") { call, _ ->
        withUser(call) { user ->
            val title = form(call.body)["title"].orEmpty().trim()
            if (title.isEmpty() || title.length > 10) return@withUser fail(400, "计划标题为1到10个字")
            val plan = PlanEntry(state.ids.incrementAndGet(), user.get("id").asInt, title)
            state.plans[plan.id] = plan
            ok("plan" to mapOf("id" to plan.id, "title" to plan.title))
        }
    }
    route("GET", "eval/recite_plan/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val plan = state.plans[m.groupValues[1].toInt()]?.takeIf { it.userId == user.get("id").asInt }
                ?: return@withUser fail(404, "计划不存在")
            ok(
                "plan" to mapOf("id" to plan.id, "title" to plan.title),
                "chapters" to plan.chapters.mapNotNull { chapterJson(it.isSys, it.id, it.language, user) }
            )
        }
    }
    route("POST", "eval/recite_plan/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val plan = state.plans[m.groupValues[1].toInt()]?.takeIf { it.userId == user.get("id").asInt }
                ?: return@withUser fail(404, "计划不存在")
            val body = json(call.body)
            val entry = PlanChapter(
                body.get("is_sys")?.asBoolean ?: false, body.get("chapter_id")?.asInt ?: 0, body.get("language")?.asInt ?: 1
            )
            when (body.get("action")?.asString) {
                "add-chapter" -> {
                    if (chapterJson(entry.isSys, entry.id, entry.language, user) == null) return@withUser fail(404, "课文不存在")
                    if (entry in plan.chapters) return@withUser fail(400, "计划里已有这篇课文")
                    plan.chapters.add(entry)
                }
                "del-chapter" -> plan.chapters.remove(entry)
                else -> return@withUser fail(400, "未知操作")
            }
            ok()
        }
    }
    route("DELETE", "eval/recite_plan/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val id = m.groupValues[1].toInt()
            if (state.plans[id]?.userId != user.get("id").asInt) return@withUser fail(404, "计划不存在")
            state.plans.remove(id)
            ok()
        }
    }
    // The user's last recited texts, newest first (RecordStatisticsBean).
    route("GET", "eval/record/top/(\\d+)/?") { call, m ->
        withUser(call) { user -> ok("data" to recite.history(user).take(m.groupValues[1].toInt())) }
    }

    // ---- recommendations and the user's recite list
    route("GET", "eval/recommend/v3/?") { _, _ ->
        ok("data" to sampleGroups.map { (name, lists) -> mapOf("name" to name, "details" to lists.map { recommendJson(it) }) })
    }
    route("GET", "eval/recommend/v3/(\\d+)/?") { call, m ->
        val list = sampleLists[m.groupValues[1].toInt()] ?: return@route fail(404, "推荐不存在")
        val user = call.token?.let { users[it] }
        ok(
            "chapters" to list.chapters.mapNotNull { sysChapterJson(it) },
            "recite_list_id_array" to if (call.query["need_recite_list"] == "true" && user != null)
                state.reciteList(user).map { it.toString() } else null
        )
    }
    route("GET", "eval/base_recommend/(\\d+)/?") { _, _ ->
        ok(
            "sub_recommends" to sampleSubGroups.map { (title, lists) -> mapOf("sub_title" to title, "recommends" to lists.map { recommendJson(it) }) },
            "hot_recommends" to listOf(sampleLists.getValue(1), sampleLists.getValue(3)).map { recommendJson(it) }
        )
    }
    route("GET", "eval/recite_list/?") { call, _ ->
        withUser(call) { user -> ok("recite_list" to state.reciteList(user).mapNotNull { sampleLists[it] }.map { recommendJson(it) }) }
    }
    route("POST", "eval/recite_list/?") { call, _ ->
        withUser(call) { user ->
            val id = form(call.body)["recommend_id"]?.toIntOrNull()
            if (id == null || id !in sampleLists) return@withUser fail(404, "推荐不存在")
            val list = state.reciteList(user)
            if (id !in list) list.add(id)
            ok()
        }
    }
    route("DELETE", "eval/recite_list/?") { call, _ ->
        withUser(call) { user ->
            state.reciteList(user).remove(form(call.body)["recommend_id"]?.toIntOrNull())
            ok()
        }
    }

    // ---- own texts and folders
    route("GET", "eval/UserChapter/v2/?") { call, _ ->
        withUser(call) { user ->
            val userId = user.get("id").asInt
            val mine = state.chapters.values.filter { it.userId == userId }.sortedBy { it.id }
            ok(
                "chapters" to mine.filter { it.dirId == 0 }.map { userChapterJson(it, user) },
                "dirs" to state.dirs.values.filter { it.userId == userId }.sortedBy { it.id }.map { dir ->
                    mapOf("id" to dir.id, "name" to dir.name, "chapter_count" to mine.count { it.dirId == dir.id })
                }
            )
        }
    }
    route("POST", "eval/UserChapter/?") { call, _ ->
        withUser(call) { user ->
            val body = json(call.body)
            val title = body.get("title")?.asString.orEmpty().trim()
            val details = body.getAsJsonArray("details")?.map { it.asString }.orEmpty().filter { it.isNotBlank() }
            if (title.isEmpty() || details.isEmpty()) return@withUser fail(400, "标题和内容不能为空")
            val dirId = body.get("dir_id")?.asInt ?: 0
            if (dirId != 0 && state.dirs[dirId]?.userId != user.get("id").asInt) return@withUser fail(404, "文件夹不存在")
            val text = UserText(state.ids.incrementAndGet(), user.get("id").asInt, title, details, body.get("language")?.asInt ?: 1, dirId)
            state.chapters[text.id] = text
            ok("id" to text.id)
        }
    }
    route("GET", "eval/UserChapter/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val text = ownText(user, m.groupValues[1].toInt()) ?: return@withUser fail(404, "内容不存在")
            ok(
                "data" to linkedMapOf(
                    "id" to text.id, "title" to text.title, "main_title" to text.title, "is_sys" to false, "language" to text.language,
                    "details" to text.details.flatMap { it.split('\n') }.filter { it.isNotBlank() }.map { listOf(it) }
                )
            )
        }
    }
    route("PUT", "eval/UserChapter/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val text = ownText(user, m.groupValues[1].toInt()) ?: return@withUser fail(404, "内容不存在")
            val body = json(call.body)
            val title = body.get("title")?.asString?.trim() ?: text.title
            val details = body.getAsJsonArray("details")?.map { it.asString }?.filter { it.isNotBlank() } ?: text.details
            if (title.isEmpty() || details.isEmpty()) return@withUser fail(400, "标题和内容不能为空")
            text.title = title
            text.details = details
            ok()
        }
    }
    route("DELETE", "eval/UserChapter/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val text = ownText(user, m.groupValues[1].toInt()) ?: return@withUser fail(404, "内容不存在")
            state.chapters.remove(text.id)
            state.plans.values.forEach { plan -> plan.chapters.removeIf { !it.isSys && it.id == text.id } }
            ok()
        }
    }
    route("POST", "eval/UserChapter/dir/?") { call, _ ->
        withUser(call) { user ->
            val name = form(call.body)["dir_name"].orEmpty().trim()
            if (name.isEmpty()) return@withUser fail(400, "文件夹名称不能为空")
            val dir = Folder(state.ids.incrementAndGet(), user.get("id").asInt, name)
            state.dirs[dir.id] = dir
            ok("id" to dir.id)
        }
    }
    route("GET", "eval/UserChapter/dir/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val dirId = m.groupValues[1].toInt()
            ok("chapters" to state.chapters.values.filter { it.userId == user.get("id").asInt && it.dirId == dirId }
                .sortedBy { it.id }.map { userChapterJson(it, user) })
        }
    }
    route("PUT", "eval/UserChapter/dir/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val dir = state.dirs[m.groupValues[1].toInt()]?.takeIf { it.userId == user.get("id").asInt }
                ?: return@withUser fail(404, "文件夹不存在")
            val name = form(call.body)["dir_name"].orEmpty().trim()
            if (name.isEmpty()) return@withUser fail(400, "文件夹名称不能为空")
            dir.name = name
            ok()
        }
    }
    // Deleting a folder keeps its texts: they go back out of any folder.
    route("DELETE", "eval/UserChapter/dir/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val dir = state.dirs[m.groupValues[1].toInt()]?.takeIf { it.userId == user.get("id").asInt }
                ?: return@withUser fail(404, "文件夹不存在")
            state.dirs.remove(dir.id)
            state.chapters.values.filter { it.dirId == dir.id }.forEach { it.dirId = 0 }
            ok()
        }
    }
    // Moves a text into a folder; folder 0 takes it out of its folder.
    route("POST", "eval/UserChapter/dir/(\\d+)/?") { call, m ->
        withUser(call) { user ->
            val dirId = m.groupValues[1].toInt()
            if (dirId != 0 && state.dirs[dirId]?.userId != user.get("id").asInt) return@withUser fail(404, "文件夹不存在")
            val text = ownText(user, form(call.body)["chapter_id"]?.toIntOrNull() ?: 0)
                ?: return@withUser fail(404, "内容不存在")
            text.dirId = dirId
            ok()
        }
    }

    // ---- text recognition of a photo
    route("POST", "eval/image2world/?") { call, _ ->
        withUser(call) { _ ->
            ok("data" to state.imageTexts.firstOrNull { (image, _) -> call.body.contains(image) }?.second.orEmpty())
        }
    }
}

/** Registers the text lines the recognition answers for an upload of exactly [image]. */
fun BackendServer.registerImageText(image: ByteArray, lines: List<String>) {
    contentState(this).imageTexts.add(String(image, Charsets.UTF_8) to lines)
}

class PlanChapter(val isSys: Boolean, val id: Int, val language: Int) {
    override fun equals(other: Any?) = other is PlanChapter && other.isSys == isSys && other.id == id && other.language == language
    override fun hashCode() = id * 31 + language + if (isSys) 7 else 0
}

class PlanEntry(val id: Int, val userId: Int, val title: String) {
    val chapters = java.util.Collections.synchronizedList(mutableListOf<PlanChapter>())
}

class UserText(val id: Int, val userId: Int, var title: String, var details: List<String>, val language: Int, var dirId: Int)

class Folder(val id: Int, val userId: Int, var name: String)

private class SampleList(val id: Int, val title: String, val volume: String, val language: Int, val chapters: List<Int>)

private val sampleLists: Map<Int, SampleList> = listOf(
    SampleList(1, "初中必背古诗文", "七年级上册", 1, listOf(101, 102)),
    SampleList(2, "英语课文精选", "七年级上册", 2, listOf(201, 202)),
    SampleList(3, "唐诗精选", "唐诗", 1, listOf(101))
).associateBy { it.id }

private val sampleGroups = listOf("初中必背" to listOf(sampleLists.getValue(1), sampleLists.getValue(3)), "英语" to listOf(sampleLists.getValue(2)))

private val sampleSubGroups = listOf("唐诗" to listOf(sampleLists.getValue(3)), "先秦" to listOf(sampleLists.getValue(1)))

/** What the content endpoints remember, one per server. */
class ContentState {
    val ids = AtomicInteger(1000)
    val plans = ConcurrentHashMap<Int, PlanEntry>()
    val chapters = ConcurrentHashMap<Int, UserText>()
    val dirs = ConcurrentHashMap<Int, Folder>()
    val reciteLists = ConcurrentHashMap<Int, MutableList<Int>>()
    val imageTexts = java.util.concurrent.CopyOnWriteArrayList<Pair<String, List<String>>>()

    fun reciteList(user: JsonObject): MutableList<Int> =
        reciteLists.getOrPut(user.get("id").asInt) { java.util.Collections.synchronizedList(mutableListOf()) }
}

private val contentStates = ConcurrentHashMap<BackendServer, ContentState>()

fun contentState(server: BackendServer): ContentState = contentStates.getOrPut(server) { ContentState() }

/** A failing status and message in the body (HTTP 200, as the app reads it). */
private fun fail(status: Int, msg: String): BackendServer.Reply =
    BackendServer.Reply(200, mapOf("status" to status, "msg" to msg))

private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
    val kv = it.split('=', limit = 2)
    java.net.URLDecoder.decode(kv[0], "UTF-8") to java.net.URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
}

private fun json(body: String): JsonObject =
    runCatching { JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject }.getOrElse { JsonObject() }
