package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * Endpoints of the login, the Me tab, VIP mall and campaigns, contributions, answered from the
 * per-server state below. Nothing here marks an order paid by itself: only [markOrderPaid] (a
 * test's own call, standing for the payment service's notice) does, and only a paid order, a
 * redeemed code or a claimed reward changes a user's VIP state.
 */
internal fun BackendServer.meRoutes() {
    val state = meState()

    // SMS code: the captcha result must be present; the code is kept for the mobile number.
    route("POST", "user/sms/v3/?") { call, _ ->
        val body = json(call.body)
        val mobile = body.str("mobile")
        when {
            !Regex("1\\d{10}").matches(mobile) -> fail("手机号格式不正确")
            body.str("verification").isEmpty() -> fail("请先完成验证")
            else -> {
                state.smsCodes[mobile] = Random.nextInt(100000, 1000000).toString()
                ok()
            }
        }
    }

    // The user with the counts the Me tab shows: medals, check-in days, recited texts.
    fun userInfo(user: JsonObject): JsonObject = user.deepCopy().apply {
        addProperty("achievement_count", state.achievements[user.id()].orEmpty().size)
        addProperty("accruing_attendance_days", state.attendance[user.id()].orEmpty().size)
        addProperty("record_count", reciteState(this@meRoutes).history(user).size)
    }

    // Login by mobile and SMS code: a new number creates a user (is_new_user); each login gets a new token.
    route("POST", "user/login/mobile/?") { call, _ ->
        val body = json(call.body)
        val mobile = body.str("mobile")
        val code = body.str("code")
        if (code.isEmpty() || state.smsCodes[mobile] != code) return@route fail("验证码错误")
        state.smsCodes.remove(mobile)
        val token = UUID.randomUUID().toString()
        val existing = users.values.firstOrNull { it.get("phone")?.asString == mobile }
        val user = if (existing != null) existing.also { users[token] = it } else {
            addUser(token, "用户" + mobile.takeLast(4), mobile).apply {
                addProperty("vip_exp_time", "0")
            }
        }
        ok("token" to token, "user_info" to userInfo(user), "is_new_user" to (existing == null))
    }

    route("GET", "user/info/v2/?") { call, _ -> withUser(call) { ok("user_info" to userInfo(it)) } }

    // One-click login needs the carrier gateway, which is not reachable here.
    route("POST", "user/login/key/?") { _, _ -> fail("一键登录不可用，请使用短信验证码登录") }

    route("PUT", "user/info/?") { call, _ ->
        withUser(call) { user ->
            val nickname = json(call.body).str("nickname").trim()
            if (nickname.isEmpty() || nickname.length > 16) return@withUser fail("昵称长度应为1-16个字")
            user.addProperty("nickname", nickname)
            ok("token" to call.token)
        }
    }

    route("DELETE", "user/info/?") { call, _ ->
        withUser(call) { user ->
            users.entries.removeIf { it.value === user }
            ok()
        }
    }

    route("GET", "achievement/?") { call, _ ->
        withUser(call) { user ->
            val got = state.achievements[user.id()].orEmpty()
            ok("achievements" to ACHIEVEMENTS.map { (title, img) ->
                mapOf("title" to title, "completion_img" to url + img, "has_got" to (title in got))
            })
        }
    }

    route("POST", "achievement/daily_attendance/?") { call, _ ->
        withUser(call) { user ->
            val body = json(call.body)
            val year = body.get("year")?.asInt ?: 0
            val month = body.get("month")?.asInt ?: 0
            val days = state.attendance[user.id()].orEmpty()
            ok(
                "accruing_attendance_days" to days.size,
                "daily_attendance_days" to days.filter { it.year == year && it.monthValue == month }.map { it.dayOfMonth }.sorted()
            )
        }
    }

    route("GET", "achievement/weekly_summary/?") { call, _ ->
        withUser(call) { user ->
            val monday = LocalDate.now().with(DayOfWeek.MONDAY)
            val days = state.attendance[user.id()].orEmpty().count { !it.isBefore(monday) }
            val chapters = reciteState(this@meRoutes).history(user).size
            ok(
                "week_summary" to mapOf(
                    "begin_day" to monday.seconds(),
                    "end_day" to monday.plusDays(6).seconds(),
                    "pre_summary" to "本周打卡${days}天",
                    "summary" to if (days > 0) "继续保持" else "开始背诵吧",
                    "accruing_recite_chapters" to chapters,
                    "accruing_recite_seconds" to (user.get("accruing_recite_seconds")?.asInt ?: 0)
                )
            )
        }
    }

    // Whether the customer dialog offers the feedback wall.
    route("GET", "common/button/?") { _, _ -> ok("data" to mapOf("show_feedback" to state.showFeedbackWall)) }

    route("POST", "goods/cd_key/?") { call, _ ->
        withUser(call) { user ->
            val code = form(call.body)["cd_key"].orEmpty().trim()
            val days = state.cdKeys[code]
            when {
                code.isEmpty() -> fail("请输入兑换码")
                days == null -> fail("兑换码无效")
                !state.usedCdKeys.add(code) -> fail("兑换码已被使用")
                else -> {
                    addVipDays(user, days, 3)
                    ok("reward" to "获得${days}天会员")
                }
            }
        }
    }

    // VIP goods and the user's coupons (no coupons without a login).
    route("GET", "goods/vip/v3/?") { call, _ ->
        val user = call.token?.let { users[it] }
        val coupons = user?.let { state.coupons[it.id()] }.orEmpty()
        ok("vip_info" to GOODS.map { it.json() }, "coupons" to coupons)
    }

    route("POST", "goods/ali_pay/?") { call, _ ->
        withUser(call) { user ->
            val order = state.newOrder(user, json(call.body).get("goods_id")?.asInt ?: 0)
                ?: return@withUser fail("商品不存在")
            ok("data" to "out_trade_no=${order.id}&total_amount=${order.goods.discount / 100.0}&subject=${order.goods.name}")
        }
    }

    route("POST", "goods/wechat_pay/?") { call, _ ->
        withUser(call) { user ->
            val order = state.newOrder(user, json(call.body).get("goods_id")?.asInt ?: 0)
                ?: return@withUser fail("商品不存在")
            ok(
                "pay_params" to mapOf(
                    "noncestr" to UUID.randomUUID().toString().take(16), "partnerid" to "stand-in",
                    "prepayid" to "prepay-${order.id}", "timestamp" to (System.currentTimeMillis() / 1000).toString(),
                    "sign" to order.id
                )
            )
        }
    }

    // The state of the user's latest order of these goods: 1 paid, 0 not paid.
    route("POST", "goods/order/?") { call, _ ->
        withUser(call) { user ->
            val goodsId = json(call.body).get("goods_id")?.asInt ?: 0
            val order = state.orders.values.filter { it.userId == user.id() && it.goods.id == goodsId }.maxByOrNull { it.seq }
            ok("order_info" to mapOf("status" to if (order?.paid == true) 1 else 0))
        }
    }

    route("POST", "goods/pay_for_another/?") { call, _ ->
        withUser(call) { user ->
            val order = state.newOrder(user, form(call.body)["goods_id"]?.toIntOrNull() ?: 0)
                ?: return@withUser fail("商品不存在")
            ok("order_id" to order.id)
        }
    }

    route("POST", "user/share/?") { call, _ ->
        withUser(call) { user ->
            val type = json(call.body).str("share_type")
            ok("data" to mapOf("id" to state.shareSeq.incrementAndGet(), "key" to UUID.randomUUID().toString().take(8), "share_type" to type))
        }
    }

    // 1 when the user may receive the share-for-VIP reward: not VIP yet and invited by nobody.
    route("GET", "user/share_status/?") { call, _ ->
        withUser(call) { user -> ok("msg" to if (user.get("is_vip")?.asBoolean == true) "0" else "1") }
    }

    // The 10-day campaign: recitation of the invited friends and the rewards received.
    route("GET", "user/share_detail_page/?") { call, _ ->
        withUser(call) { user ->
            val invited = state.invited[user.id()].orEmpty()
            ok(
                "data" to mapOf(
                    "round_length" to invited.size * 10, "chapter_nums" to invited.size, "hour_or_minute" to "minute",
                    "vip_records" to state.rewards[user.id()].orEmpty()
                )
            )
        }
    }

    route("GET", "user/invite/?") { call, _ ->
        withUser(call) { user ->
            ok(
                "inviter_id" to user.id(),
                "invited_users" to state.invited[user.id()].orEmpty().take(3),
                "receive_record" to state.rewards[user.id()].orEmpty()
            )
        }
    }

    // Claims the reward for three invited users, once per three.
    route("POST", "user/invite/?") { call, _ ->
        withUser(call) { user ->
            val invited = state.invited[user.id()].orEmpty().size
            val received = state.rewards[user.id()].orEmpty().size
            if (invited < 3 * (received + 1)) return@withUser fail("邀请的新用户不足3位")
            addVipDays(user, 7, 1)
            state.rewards.getOrPut(user.id()) { mutableListOf() }
                .add(mapOf("title" to "邀请好友领取7天会员", "create_time" to System.currentTimeMillis() / 1000.0))
            ok()
        }
    }

    route("GET", "activity/28plan/?") { call, _ -> withUser(call) { user -> ok(*state.plan28(user)) } }

    // Punches today's card, once a day.
    route("POST", "activity/28plan/?") { call, _ ->
        withUser(call) { user ->
            val today = LocalDate.now()
            val punched = state.punches.getOrPut(user.id()) { mutableListOf() }
            if (today in punched) return@withUser fail("今天已经打过卡了")
            punched.add(today)
            ok(*state.plan28(user))
        }
    }

    route("GET", "eval/chapter/tags/?") { _, _ ->
        ok("tags" to CONTRIBUTION_TAGS.mapIndexed { i, name -> mapOf("id" to i + 1, "name" to name) })
    }

    route("POST", "eval/chapter/contribute/?") { call, _ ->
        withUser(call) { user ->
            val body = json(call.body)
            if (body.str("title").isBlank() || body.str("content").isBlank()) return@withUser fail("标题和内容不能为空")
            state.contributions.add(body.deepCopy().apply { addProperty("user_id", user.id()) })
            ok()
        }
    }
}

// ---- calls a test makes in place of the outside services (SMS, payment notice, ...) ----

/** The SMS code last sent to [mobile], as the phone would receive it. */
fun BackendServer.smsCodeFor(mobile: String): String? = meState().smsCodes[mobile]

/** The payment service's notice that the latest order of [goodsId] by the user of [token] is paid. */
fun BackendServer.markOrderPaid(token: String, goodsId: Int) {
    val user = users[token] ?: return
    val order = meState().orders.values.filter { it.userId == user.id() && it.goods.id == goodsId && !it.paid }.maxByOrNull { it.seq } ?: return
    order.paid = true
    addVipDays(user, order.goods.days, order.goods.vipType)
}

/** Gives the user of [token] a coupon for [goodsId]. */
fun BackendServer.addCoupon(token: String, goodsId: Int, title: String, percentDiscount: Double) {
    val user = users[token] ?: return
    meState().coupons.getOrPut(user.id()) { mutableListOf() }.add(
        mapOf(
            "id" to meState().couponSeq.incrementAndGet(), "title" to title, "goods_id" to goodsId, "is_percent" to true,
            "percent_discount" to percentDiscount, "exp_time" to System.currentTimeMillis() / 1000.0 + 7 * 86400
        )
    )
}

/** An exchange code worth [days] of VIP. */
fun BackendServer.addCdKey(code: String, days: Int) {
    meState().cdKeys[code] = days
}

/** A new user who joined through the invite of the user of [token]. */
fun BackendServer.addInvitedUser(token: String, nickname: String) {
    val user = users[token] ?: return
    meState().invited.getOrPut(user.id()) { mutableListOf() }.add(mapOf("nickname" to nickname))
}

/** A day the user of [token] recited (a check-in day). */
fun BackendServer.markAttendance(token: String, day: LocalDate) {
    val user = users[token] ?: return
    meState().attendance.getOrPut(user.id()) { mutableSetOf() }.add(day)
}

fun BackendServer.grantAchievement(token: String, title: String) {
    val user = users[token] ?: return
    meState().achievements.getOrPut(user.id()) { mutableSetOf() }.add(title)
}

/** The contributions received, as sent. */
fun BackendServer.contributions(): List<JsonObject> = meState().contributions.toList()

// ---- state ----

private class Goods(val id: Int, val name: String, val days: Int, val vipType: Int, val price: Int, val discount: Int, val tag: String) {
    fun json() = mapOf(
        "id" to id, "name" to name, "description" to "${name}：${days}天全部内容畅背", "tag" to tag, "price" to price,
        "discount" to discount, "show_top_img_url" to null, "show_bottom_tag" to "约${discount / days}分/天"
    )
}

/** The VIP goods; prices in cents. The 2-year and 3-year cards are the promotion's (ids 9 and 8). */
private val GOODS = listOf(
    Goods(1, "月卡", 30, 1, 2990, 1990, ""),
    Goods(2, "季卡", 90, 2, 6990, 4990, ""),
    Goods(3, "年卡", 365, 3, 19900, 12800, "推荐"),
    Goods(9, "2年卡", 730, 4, 39800, 21800, ""),
    Goods(8, "3年卡", 1095, 5, 59700, 29800, "")
)

private val ACHIEVEMENTS = listOf(
    "初次背诵" to "media/achievement/first.png",
    "连续打卡7天" to "media/achievement/days7.png",
    "背诵10篇" to "media/achievement/chapters10.png",
    "背诵100分钟" to "media/achievement/minutes100.png"
)

private val CONTRIBUTION_TAGS = listOf("古诗词", "文言文", "现代文", "英语课文")

private class Order(val id: String, val seq: Int, val userId: Int, val goods: Goods) {
    @Volatile
    var paid = false
}

private class MeState {
    val smsCodes = ConcurrentHashMap<String, String>()
    val cdKeys = ConcurrentHashMap<String, Int>()
    val usedCdKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val orders = ConcurrentHashMap<String, Order>()
    val orderSeq = java.util.concurrent.atomic.AtomicInteger()
    val couponSeq = java.util.concurrent.atomic.AtomicInteger()
    val shareSeq = java.util.concurrent.atomic.AtomicInteger()
    val coupons = ConcurrentHashMap<Int, MutableList<Map<String, Any?>>>()
    val invited = ConcurrentHashMap<Int, MutableList<Map<String, Any?>>>()
    val rewards = ConcurrentHashMap<Int, MutableList<Map<String, Any?>>>()
    val attendance = ConcurrentHashMap<Int, MutableSet<LocalDate>>()
    val punches = ConcurrentHashMap<Int, MutableList<LocalDate>>()
    val achievements = ConcurrentHashMap<Int, MutableSet<String>>()
    val contributions: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    @Volatile
    var showFeedbackWall = true

    fun newOrder(user: JsonObject, goodsId: Int): Order? {
        val goods = GOODS.firstOrNull { it.id == goodsId } ?: return null
        val seq = orderSeq.incrementAndGet()
        return Order("SR%08d".format(seq), seq, user.id(), goods).also { orders[it.id] = it }
    }

    /** The 28-day punch card: the streak of consecutive punched days up to today or yesterday. */
    fun plan28(user: JsonObject): Array<Pair<String, Any?>> {
        val punched = punches[user.id()].orEmpty().toSet()
        var day = LocalDate.now().let { if (it in punched) it else it.minusDays(1) }
        var streak = 0
        while (day in punched) {
            streak++
            day = day.minusDays(1)
        }
        val start = LocalDate.now().withDayOfMonth(1)
        return arrayOf(
            "show_banner" to true,
            "activity_cycle" to "$start 至 ${start.plusDays(27)}",
            "progress" to mapOf(
                "continuity_recite_days" to streak,
                "today_recitations" to if (LocalDate.now() in attendance[user.id()].orEmpty()) 1 else 0,
                "durations" to (user.get("accruing_recite_seconds")?.asInt ?: 0)
            )
        )
    }
}

private val meStates = ConcurrentHashMap<BackendServer, MeState>()

private fun BackendServer.meState(): MeState = meStates.getOrPut(this) { MeState() }

private fun BackendServer.fail(msg: String): BackendServer.Reply = BackendServer.Reply(200, mapOf("status" to 400, "msg" to msg))

private fun JsonObject.id(): Int = get("id").asInt

private fun JsonObject.str(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

private fun LocalDate.seconds(): Long = atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

/** Extends the user's VIP by [days] from now or from the current expiry, whichever is later. */
private fun addVipDays(user: JsonObject, days: Int, vipType: Int) {
    val now = System.currentTimeMillis() / 1000
    val current = user.get("vip_exp_time")?.asString?.substringBefore(".")?.toLongOrNull() ?: 0
    user.addProperty("vip_exp_time", (maxOf(now, current) + days * 86400L).toString())
    user.addProperty("vip_type", maxOf(vipType, user.get("vip_type")?.asInt ?: 0))
    user.addProperty("is_vip", true)
}

private fun json(body: String): JsonObject =
    runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: JsonObject()

private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
    val kv = it.split('=', limit = 2)
    URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
}
