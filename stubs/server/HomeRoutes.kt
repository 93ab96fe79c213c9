package server

import java.util.concurrent.ConcurrentHashMap

/**
 * Endpoints of the home screen (MainActivity, HomeFragment, the review tab), the textbook text
 * lists (TextListActivity), editions and the title search (SearchTextActivity). Texts come from
 * the stand-in's catalogue (chineseChapters, englishChapters); [sampleTextbooks] says which of
 * them each list holds. What the server would push (review plans, pop-ups, the newest app version,
 * banners) is kept per server in [HomeState]; a new user has none of it. The 28-day plan and the
 * share status are MeRoutes'.
 */
internal fun BackendServer.homeRoutes() {
    val state = homeState(this)

    fun userKey(call: BackendServer.Call): String? = call.token?.takeIf { users.containsKey(it) }

    // ---- home screen
    route("GET", "eval/review_plan/?") { call, _ ->
        withUser(call) { ok("plan" to state.reviewPlans[call.token].orEmpty()) }
    }
    route("POST", "common/update_info/?") { _, _ -> ok("need_update" to false) }
    route("GET", "common/update_info/?") { _, _ -> ok("last_version_info" to state.lastVersion) }
    route("GET", "activity/pop_ups/?") { call, _ ->
        val pops = userKey(call)?.let { state.popUps[it] }
        ok(
            "coupons" to (pops?.coupons ?: emptyList<Any>()),
            "achievements" to (pops?.achievements ?: emptyList<Any>()),
            "activities" to (pops?.activities ?: emptyList<Any>()),
            "last_days" to (pops?.lastDays ?: 0)
        )
    }
    route("GET", "eval/textbook/speed/([^/]+)/(\\d+)/?") { _, _ -> ok("speaking_rate" to listOf(0.8, 1.0, 1.2)) }
    route("GET", "common/banner/?") { _, _ -> ok("banners" to state.banners) }
    route("GET", "eval/chapter/hot/([^/]+)/(\\d+)/(\\d+)/?") { _, m ->
        ok("data" to sampleTextbooks.chinese.take(m.groupValues[3].toInt()).mapNotNull { chapterJson(it, 1) })
    }
    route("POST", "user/dau/?") { call, _ ->
        withUser(call) { state.dau.add(call.token!!); ok() }
    }

    // ---- textbook lists and editions (the primary grades' lists are the child mode's, ChildRoutes)
    route("GET", "eval/textbook/versions/([^/]+)/(\\d+)/?") { _, m ->
        ok("versions" to if (m.groupValues[2] == "2") sampleTextbooks.englishVersions else sampleTextbooks.chineseVersions)
    }
    route("GET", "eval/Chapter/(?![一二三四五六]年级/)([^/]+)/(\\d+)/(\\d+)/?") { _, m ->
        val ids = sampleTextbooks.chineseList(m.groupValues[1])
        ok("data" to ids.mapNotNull { chapterJson(it, 1) }, "version" to sampleTextbooks.chineseVersions.first())
    }
    route("GET", "eval/English_chapter/(?![一二三四五六]年级/)([^/]+)/(\\d+)/(\\d+)/?") { _, m ->
        val version = sampleTextbooks.englishVersions.firstOrNull { it["version_num"] == m.groupValues[3].toInt() }
            ?: sampleTextbooks.englishVersions.first()
        ok("data" to sampleTextbooks.english.mapNotNull { chapterJson(it, 2) }, "version" to version)
    }
    // Title search over the Chinese chapters (those eval/Chapter serves), state.searchPageSize texts a page.
    route("GET", "eval/Chapter/title_search/v2/?") { call, _ ->
        val text = call.query["text"].orEmpty()
        val page = call.query["page"]?.toIntOrNull() ?: 1
        val found = chineseChapters.keys.mapNotNull { chapterJson(it, 1) }
            .filter { text.isNotEmpty() && ((it["title"] as String?).orEmpty().contains(text)) }
        val size = state.searchPageSize
        ok("count" to found.size, "results" to found.drop((page - 1) * size).take(size).map { mapOf("classText" to it) })
    }
}

/** A catalogue text as ClassTextBean reads it. */
private fun chapterJson(id: Int, language: Int): Map<String, Any?>? = if (language == 2) {
    englishChapters[id]?.let {
        linkedMapOf("id" to id, "title" to it.title, "main_title" to it.title, "subtitle" to it.subtitle, "is_sys" to true, "language" to 2)
    }
} else chineseChapters[id]?.data()

/** Which catalogue texts each textbook list holds, and the editions on offer. */
internal object sampleTextbooks {
    val chinese = listOf(101, 102)
    val english = listOf(201, 202)
    val chineseVersions = listOf(mapOf("version_name" to "部编版", "version_num" to 1))
    val englishVersions = listOf(
        mapOf("version_name" to "人教版", "version_num" to 1),
        mapOf("version_name" to "外研版", "version_num" to 2)
    )

    /** The must-recite lists by their subject names, else the grade's textbook. */
    fun chineseList(subject: String): List<Int> = when (subject) {
        "高考必背考纲" -> listOf(102)
        "中考必背考纲" -> listOf(101, 102)
        "小学必背" -> listOf(101)
        else -> chinese
    }
}

/** What the server holds for the home screen, per user token where it is the user's. */
internal class HomeState {
    class PopUps(
        val coupons: List<Map<String, Any?>> = emptyList(),
        val achievements: List<Map<String, Any?>> = emptyList(),
        val activities: List<Map<String, Any?>> = emptyList(),
        val lastDays: Int = 0
    )

    /** Review phases per token: {phase, chapters: [{id, title, language, is_sys, has_reviewed}]}. */
    val reviewPlans = ConcurrentHashMap<String, List<Map<String, Any?>>>()
    val popUps = ConcurrentHashMap<String, PopUps>()
    val dau: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The newest app version on offer; version_code 0 offers no update. */
    @Volatile
    var lastVersion: Map<String, Any?> = mapOf(
        "version_code" to 0, "version_name" to "", "apk_url" to "", "apk_size" to 0, "need_update" to false, "description" to ""
    )

    @Volatile
    var banners: List<Map<String, Any?>> = listOf(
        mapOf("name" to "邀请好友", "image" to "static/banner/invite.png", "point_to" to "邀请好友")
    )

    @Volatile
    var searchPageSize: Int = 20
}

private val homeStates = ConcurrentHashMap<BackendServer, HomeState>()

internal fun homeState(server: BackendServer): HomeState = homeStates.getOrPut(server) { HomeState() }

/** The home-screen state of this server (review plans, pop-ups, versions, banners). */
internal val BackendServer.home: HomeState get() = homeState(this)
