// A stand-in for the app's habit server, for local runs and tests. It is NOT the real server: it
// keeps everything in memory for the life of the process and answers what Api, LeonCrash and
// Updater ask, with the fields their parsers read.
//
// Start alone:  main class com.example.leonhacker.stubs.StubServerKt, arguments
//               --port 8080 --user me@example.com:secret:Me [--user ...] [--release 10200:1.2.0]
//               (base URL http://127.0.0.1:PORT/api; --port 0 or none picks a free port)
// In tests:     val s = StubServer(listOf(Triple(email, password, name))); val port = s.start(); s.stop()
//
// Updater endpoints (no Authorization needed):
//   GET /api/app/latest  -> {"version_code", "version_name", "url", "notes"} of the --release
//                           argument; 404 {"message"} when none was given.
//   GET <url>            -> /api/app/download/leonhacker-CODE.apk, a generated fake APK body
//                           (application/vnd.android.package-archive, with Content-Length).
// Crash reports: POST /api/crash/<token> {"crashes": [...]} (no Authorization), kept in `crashes`.
// Everything else under /api needs "Authorization: Bearer <token>" from POST /api/login.
package com.example.leonhacker.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StubServer(users: List<Triple<String, String, String>>, val release: Release? = null) {

    data class Release(val versionCode: Int, val versionName: String, val notes: String = "Release $versionName", val size: Int = 8192)
    class Http(val code: Int, message: String) : Exception(message)

    data class Category(val id: Long, val name: String, val color: String)
    data class Habit(
        val id: Long, val name: String, val type: String, val target: Double?, val unit: String?,
        val color: String, val categoryId: Long?, val flexibility: String, val note: String?,
        val recType: String, val recDays: List<Int>, val recEvery: Int?, val recOn: Int?, val recOff: Int?,
        val recDay: Int?, val activeFrom: LocalDate,
    )
    data class Log(var done: Boolean = false, var value: Double? = null, var skipped: Boolean = false)
    data class TimeEntry(val id: Long, val habitId: Long, val date: LocalDate, var seconds: Int, val startedAt: String?, val endedAt: String?, val source: String)
    data class Reminder(val id: Long, val habitId: Long?, val time: String, val days: List<Int>, val message: String?, val kind: String, val enabled: Boolean)
    data class Journal(val mood: Int?, val body: String, val obstacles: String)
    data class Goal(val id: Long, val title: String, val description: String?, val color: String, val habitIds: List<Long>, val targetDate: LocalDate?)
    data class Template(val id: Long, val name: String, val habitIds: List<Long>)
    data class Message(val from: String, val admin: Boolean, val body: String, val image: String?, val at: String, var seen: Boolean)
    data class Ticket(val id: Long, val kind: String, val subject: String, var status: String, val created: String, val messages: MutableList<Message>)
    data class Join(val name: String, val email: String, val password: String, val message: String, val device: String)
    data class Crash(val token: String, val report: JSONObject)

    class Account(val email: String, var password: String, var name: String) {
        var bio: String? = null
        var avatar: String? = null
        val tokens = mutableSetOf<String>()
        val categories = linkedMapOf<Long, Category>()
        val habits = linkedMapOf<Long, Habit>()
        val logs = mutableMapOf<Pair<Long, LocalDate>, Log>()
        val time = linkedMapOf<Long, TimeEntry>()
        val reminders = linkedMapOf<Long, Reminder>()
        val journal = sortedMapOf<LocalDate, Journal>()
        val goals = linkedMapOf<Long, Goal>()
        val templates = linkedMapOf<Long, Template>()
        val tickets = linkedMapOf<Long, Ticket>()
        val freezes = sortedSetOf<LocalDate>()
    }

    private class Part(val bytes: ByteArray, val file: String?, val mime: String?)
    private class Req(val acc: Account?, val j: JSONObject, val q: Map<String, String>, val parts: Map<String, Part>, val ids: List<Long>, val base: String) {
        val a get() = acc!!
        val id get() = ids.first()
    }
    private class Resp(val code: Int, val bytes: ByteArray, val type: String = "application/json; charset=utf-8")

    private val accounts = linkedMapOf<String, Account>()
    private val joins = mutableListOf<Join>()
    private val crashList = mutableListOf<Crash>()
    private val files = mutableMapOf<String, Pair<String, ByteArray>>()
    private var seq = 0L
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var port = 0

    init {
        users.forEach { (e, p, n) -> accounts[e.trim().lowercase()] = Account(e.trim().lowercase(), p, n) }
    }

    // ── Lifecycle ──────────────────────────────────────────────────

    @Synchronized
    fun start(port: Int = 0): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        pool = Executors.newCachedThreadPool().also { s.executor = it }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    // ── What the server holds, for tests (read only) ───────────────

    @Synchronized fun account(email: String): Account = accounts[email.lowercase()] ?: error("no account $email")
    @Synchronized fun day(email: String, date: LocalDate = today()): JSONObject = todayJson(account(email), date)
    val crashes: List<Crash> @Synchronized get() = crashList.toList()
    val joinRequests: List<Join> @Synchronized get() = joins.toList()

    /** An admin's answer on a feedback thread, as the real server's admin panel would add it. */
    @Synchronized
    fun adminReply(ticketId: Long, body: String, from: String = "Support") {
        val t = accounts.values.firstNotNullOfOrNull { it.tickets[ticketId] } ?: error("no ticket $ticketId")
        t.messages += Message(from, true, body, null, now(), false)
        t.status = "answered"
    }

    // ── HTTP plumbing ──────────────────────────────────────────────

    private fun handle(x: HttpExchange) {
        val r = try {
            val raw = x.requestBody.readBytes()
            synchronized(this) { route(x, raw) }
        } catch (e: Http) {
            json(JSONObject().put("message", e.message), e.code)
        } catch (e: JSONException) {
            json(JSONObject().put("message", "Malformed JSON: ${e.message}"), 400)
        } catch (e: Exception) {
            json(JSONObject().put("message", "Server error: $e"), 500)
        }
        try {
            x.responseHeaders.set("Content-Type", r.type)
            x.sendResponseHeaders(r.code, if (r.bytes.isEmpty()) -1 else r.bytes.size.toLong())
            if (r.bytes.isNotEmpty()) x.responseBody.use { it.write(r.bytes) }
        } finally {
            x.close()
        }
    }

    private fun json(o: JSONObject, code: Int = 200) = Resp(code, o.toString().toByteArray(Charsets.UTF_8))

    private fun route(x: HttpExchange, raw: ByteArray): Resp {
        val path = x.requestURI.rawPath
        val method = x.requestMethod
        val base = "http://" + (x.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        val q = (x.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val ct = x.requestHeaders.getFirst("Content-Type") ?: ""
        val parts = if (ct.startsWith("multipart/")) multipart(raw, ct) else emptyMap()
        val j = when {
            parts.isNotEmpty() -> JSONObject().also { o -> parts.forEach { (k, p) -> if (p.file == null) o.put(k, String(p.bytes, Charsets.UTF_8)) } }
            raw.isEmpty() || String(raw, Charsets.UTF_8).isBlank() -> JSONObject()
            else -> JSONObject(String(raw, Charsets.UTF_8))
        }
        val token = x.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val acc = token?.let { t -> accounts.values.firstOrNull { t in it.tokens } }

        Regex("^/(?:api/)?(feedback/img|avatars)/([\\w.-]+)$").find(path)?.let { m ->
            if (method != "GET") throw Http(405, "Method not allowed.")
            if (m.groupValues[1] != "avatars" && acc == null) throw Http(401, "Unauthenticated.")
            val f = files[m.groupValues[2]] ?: throw Http(404, "No such image.")
            return Resp(200, f.second, f.first)
        }
        if (!path.startsWith("/api/")) throw Http(404, "Not found.")
        val segs = path.removePrefix("/api/").split('/').filter { it.isNotEmpty() }
        when {
            method == "POST" && segs.size == 2 && segs[0] == "crash" -> return crash(segs[1], j)
            method == "GET" && segs == listOf("app", "latest") -> return latest(base)
            method == "GET" && segs.size == 3 && segs[0] == "app" && segs[1] == "download" -> return download(segs[2])
        }
        val key = method + " " + segs.joinToString("/") { if (it.toLongOrNull() != null) "#" else it }
        val r = Req(acc, j, q, parts, segs.mapNotNull { it.toLongOrNull() }, base)
        when (key) {
            "POST login" -> return json(login(j))
            "POST register" -> return json(register(j), 201)
        }
        if (acc == null) throw Http(401, "Unauthenticated.")
        return when (key) {
            "POST logout" -> { token?.let { acc.tokens.remove(it) }; json(JSONObject().put("message", "Signed out.")) }
            "GET profile" -> json(JSONObject().put("user", userJson(acc)))
            "POST profile" -> json(updateProfile(r))
            "POST profile/password" -> json(changePassword(r))
            "POST profile/avatar" -> json(uploadAvatar(r))
            "GET feedback" -> json(JSONObject().put("items", JSONArray(acc.tickets.values.reversed().map { ticketJson(acc, it) })))
            "POST feedback" -> json(newTicket(r), 201)
            "POST feedback/#/reply" -> json(replyTicket(r), 201)
            "POST feedback/#/seen" -> json(seenTicket(r))
            "GET feedback/unread-count" -> json(unread(acc))
            "GET today" -> json(todayJson(acc, date(r)))
            "POST habits/#/log" -> json(logAction(r))
            "GET categories" -> json(board(acc))
            "POST categories" -> json(saveCategory(r, null), 201)
            "PUT categories/#" -> json(saveCategory(r, r.id))
            "DELETE categories/#" -> json(deleteCategory(r))
            "PUT habits/#/category" -> json(moveHabit(r))
            "POST habits" -> json(saveHabit(r, null), 201)
            "PUT habits/#" -> json(saveHabit(r, r.id))
            "GET habits/#" -> json(JSONObject().put("habit", habitJson(habit(acc, r.id))))
            "DELETE habits/#" -> json(deleteHabit(r))
            "GET time" -> date(r).let { d -> json(JSONObject().put("entries", JSONArray(acc.time.values.filter { it.date == d }.map { timeJson(acc, it) }))) }
            "POST habits/#/time" -> json(addTime(r), 201)
            "PUT time/#" -> json(updateTime(r))
            "DELETE time/#" -> { entry(acc, r.id); acc.time.remove(r.id); json(JSONObject()) }
            "GET reminders" -> json(JSONObject().put("reminders", JSONArray(acc.reminders.values.map { reminderJson(acc, it) })))
            "POST reminders" -> json(saveReminder(r, null), 201)
            "PUT reminders/#" -> json(saveReminder(r, r.id))
            "DELETE reminders/#" -> { acc.reminders.remove(r.id) ?: throw Http(404, "Reminder not found."); json(JSONObject()) }
            "GET journal" -> json(journalJson(acc, date(r)))
            "POST journal" -> json(saveJournal(r))
            "GET insights" -> json(insights(acc, r.q["days"]?.toIntOrNull() ?: 90))
            "GET goals" -> json(JSONObject().put("goals", JSONArray(acc.goals.values.map { goalJson(acc, it) })))
            "POST goals" -> json(createGoal(r), 201)
            "DELETE goals/#" -> { acc.goals.remove(r.id) ?: throw Http(404, "Goal not found."); json(JSONObject()) }
            "GET templates" -> json(JSONObject().put("templates", JSONArray(acc.templates.values.map { templateJson(acc, it) })))
            "POST templates" -> json(createTemplate(r), 201)
            "DELETE templates/#" -> { acc.templates.remove(r.id) ?: throw Http(404, "Template not found."); json(JSONObject()) }
            "POST templates/#/apply" -> json(applyTemplate(r))
            "GET gamification" -> json(progress(acc))
            "POST streak-freeze" -> json(useFreeze(r))
            "GET stats" -> json(stats(acc, r.q["days"]?.toIntOrNull() ?: 7))
            "GET calendar" -> json(calendar(r))
            "GET report" -> json(report(acc, r.q["range"] ?: "week"))
            "GET summary" -> json(summary(acc))
            else -> throw Http(404, "Not found: $method $path")
        }
    }

    private fun multipart(body: ByteArray, ct: String): Map<String, Part> {
        val iso = Charsets.ISO_8859_1
        val boundary = "--" + ct.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
        val out = mutableMapOf<String, Part>()
        for (chunk in String(body, iso).split(boundary)) {
            val i = chunk.indexOf("\r\n\r\n")
            if (i < 0) continue
            val head = chunk.substring(0, i)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            out[name] = Part(
                chunk.substring(i + 4).removeSuffix("\r\n").toByteArray(iso),
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(head)?.groupValues?.get(1)?.trim(),
            )
        }
        return out
    }

    private fun storeImage(p: Part?, prefix: String): String? {
        p ?: return null
        val mime = p.mime ?: "application/octet-stream"
        if (!mime.startsWith("image/")) throw Http(422, "The file must be an image.")
        if (p.bytes.isEmpty()) throw Http(422, "The image is empty.")
        val name = "$prefix-${UUID.randomUUID().toString().take(12)}." + (p.file?.substringAfterLast('.', "jpg") ?: "jpg")
        files[name] = mime to p.bytes
        return name
    }

    // ── Small helpers ──────────────────────────────────────────────

    private fun next() = ++seq
    private fun now() = LocalDateTime.now().withNano(0).toString()
    private fun today() = LocalDate.now()
    private fun bad(msg: String): Nothing = throw Http(422, msg)
    private fun obj(vararg p: Pair<String, Any?>) = JSONObject().apply {
        p.forEach { (k, v) -> put(k, if (v is Collection<*>) JSONArray(v) else v ?: JSONObject.NULL) }
    }
    private fun JSONObject.str(k: String): String? = if (isNull(k)) null else optString(k).trim().ifEmpty { null }
    private fun JSONObject.ints(k: String) = optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList()
    private fun JSONObject.longs(k: String) = optJSONArray(k)?.let { a -> (0 until a.length()).map { a.getLong(it) } } ?: emptyList()
    private fun parseDate(s: String): LocalDate = runCatching { LocalDate.parse(s.take(10)) }.getOrElse { bad("Invalid date: $s") }
    private fun date(r: Req): LocalDate = (r.j.str("date") ?: r.q["date"]?.ifEmpty { null })?.let { parseDate(it) } ?: today()
    private fun pastOrToday(d: LocalDate) = d.also { if (it > today()) bad("Future days can't be changed.") }
    private fun days(from: LocalDate, to: LocalDate) = generateSequence(from) { it.plusDays(1) }.takeWhile { it <= to }
    private fun habit(a: Account, id: Long) = a.habits[id] ?: throw Http(404, "Habit not found.")
    private fun entry(a: Account, id: Long) = a.time[id] ?: throw Http(404, "Time entry not found.")
    private fun ticket(a: Account, id: Long) = a.tickets[id] ?: throw Http(404, "Feedback not found.")
    private fun pct(part: Double, whole: Int) = if (whole > 0) (part * 100.0 / whole).roundToInt() else 0

    // ── Jalali calendar (33-year cycle; anchor 1 Farvardin 1404 = 2025-03-21) ──

    private fun leap(jy: Int) = Math.floorMod(jy, 33) in LEAP
    private fun yearStart(jy: Int): LocalDate {
        var d = LocalDate.of(2025, 3, 21)
        var y = 1404
        while (y < jy) { d = d.plusDays(if (leap(y)) 366 else 365); y++ }
        while (y > jy) { y--; d = d.minusDays(if (leap(y)) 366 else 365) }
        return d
    }
    private fun monthLen(jy: Int, jm: Int) = if (jm <= 6) 31 else if (jm <= 11) 30 else if (leap(jy)) 30 else 29
    private fun j2g(jy: Int, jm: Int, jd: Int): LocalDate =
        yearStart(jy).plusDays((if (jm <= 7) (jm - 1) * 31 else 186 + (jm - 7) * 30) + jd - 1L)
    private fun g2j(d: LocalDate): IntArray {
        var jy = d.year - 621
        if (d < yearStart(jy)) jy--
        val n = ChronoUnit.DAYS.between(yearStart(jy), d).toInt()
        return if (n < 186) intArrayOf(jy, n / 31 + 1, n % 31 + 1) else intArrayOf(jy, (n - 186) / 30 + 7, (n - 186) % 30 + 1)
    }
    private fun weekday(d: LocalDate) = (d.dayOfWeek.value + 1) % 7
    private fun jStr(d: LocalDate) = g2j(d).let { "%04d/%02d/%02d".format(it[0], it[1], it[2]) }
    private fun jLabel(d: LocalDate) = g2j(d).let { "${WEEKDAYS[weekday(d)]} ${it[2]} ${MONTHS[it[1] - 1]} ${it[0]}" }

    // ── Habit days ─────────────────────────────────────────────────

    private fun due(h: Habit, d: LocalDate): Boolean {
        if (d < h.activeFrom) return false
        val n = ChronoUnit.DAYS.between(h.activeFrom, d)
        return when (h.recType) {
            "weekly" -> weekday(d) in h.recDays
            "interval" -> n % max(1, h.recEvery ?: 1) == 0L
            "cycle" -> n % max(1, (h.recOn ?: 1) + (h.recOff ?: 0)) < (h.recOn ?: 1)
            "monthly_jalali" -> g2j(d).let { it[2] == min(h.recDay ?: 1, monthLen(it[0], it[1])) }
            else -> true
        }
    }

    private fun minutes(a: Account, h: Habit, d: LocalDate) = a.time.values.filter { it.habitId == h.id && it.date == d }.sumOf { it.seconds } / 60

    private fun fraction(a: Account, h: Habit, d: LocalDate): Double {
        val l = a.logs[h.id to d]
        val t = h.target?.takeIf { it > 0 }
        fun ratio(v: Double) = if (t != null) min(1.0, v / t) else if (v > 0) 1.0 else 0.0
        return when (h.type) {
            "boolean" -> if (l?.done == true) 1.0 else 0.0
            "duration" -> ratio(minutes(a, h, d).toDouble())
            "measurement" -> if ((l?.value ?: 0.0) > 0) 1.0 else 0.0
            else -> ratio(l?.value ?: 0.0)
        }
    }

    private fun isDone(a: Account, h: Habit, d: LocalDate) = fraction(a, h, d) >= 1.0
    private fun skipped(a: Account, h: Habit, d: LocalDate) = a.logs[h.id to d]?.skipped == true

    /** percent, done, due over the given habits due on [d], skipped ones left out. */
    private fun tally(a: Account, d: LocalDate, hs: Collection<Habit> = a.habits.values): IntArray {
        val counted = hs.filter { due(it, d) && !skipped(a, it, d) }
        val sum = counted.sumOf { fraction(a, it, d) }
        return intArrayOf(pct(sum, counted.size), counted.count { isDone(a, it, d) }, counted.size)
    }

    /** Current and best run of done due days up to [upTo]; flexible skips and frozen days do not break it, nor does an unfinished [upTo]. */
    private fun streaks(a: Account, hs: Collection<Habit>, upTo: LocalDate): IntArray {
        val start = hs.minOfOrNull { it.activeFrom } ?: return intArrayOf(0, 0)
        var run = 0
        var best = 0
        for (d in days(start, upTo)) {
            val due = hs.filter { due(it, d) && !(skipped(a, it, d) && it.flexibility != "must") }
            when {
                due.isEmpty() -> {}
                due.all { isDone(a, it, d) } -> best = max(best, ++run)
                d != upTo && d !in a.freezes -> run = 0
            }
        }
        return intArrayOf(run, best)
    }

    private fun rate(a: Account, h: Habit, from: LocalDate, to: LocalDate): Int {
        val ds = days(from, minOf(to, today())).filter { due(h, it) && !skipped(a, h, it) }.toList()
        return pct(ds.count { isDone(a, h, it) }.toDouble(), ds.size)
    }

    private fun activeDays(a: Account) = (a.logs.keys.map { it.second } + a.time.values.map { it.date }).filter { it <= today() }.toSortedSet()

    // ── Auth & profile ─────────────────────────────────────────────

    private fun userJson(a: Account) = obj(
        "name" to a.name, "email" to a.email, "username" to a.email.substringBefore('@'),
        "bio" to a.bio, "avatar" to a.avatar, "panels" to PANELS,
    )

    private fun login(j: JSONObject): JSONObject {
        val email = j.str("email")?.lowercase() ?: bad("Email and password are required.")
        val pw = j.optString("password").ifEmpty { bad("Email and password are required.") }
        val a = accounts[email]
        if (a == null || a.password != pw) {
            if (a == null && joins.any { it.email == email }) throw Http(403, "Your request to join is still waiting for approval.")
            throw Http(422, "These credentials do not match our records.")
        }
        val t = UUID.randomUUID().toString()
        a.tokens += t
        return obj("token" to t, "user" to userJson(a))
    }

    private fun register(j: JSONObject): JSONObject {
        val name = j.str("name") ?: bad("The name field is required.")
        val email = j.str("email")?.lowercase()?.takeIf { '@' in it } ?: bad("A valid email is required.")
        val pw = j.optString("password").takeIf { it.length >= 6 } ?: bad("The password must be at least 6 characters.")
        if (email in accounts || joins.any { it.email == email }) bad("This email is already registered or waiting for approval.")
        joins += Join(name, email, pw, j.optString("message"), j.optString("device"))
        return obj("message" to "Request sent. You can sign in once an admin approves it.")
    }

    private fun updateProfile(r: Req): JSONObject {
        r.a.name = r.j.str("name") ?: bad("The name field is required.")
        r.a.bio = r.j.str("bio")
        return obj("user" to userJson(r.a))
    }

    private fun changePassword(r: Req): JSONObject {
        val pw = r.j.optString("password")
        if (r.j.optString("current_password") != r.a.password) bad("The current password is incorrect.")
        if (pw.length < 6) bad("The new password must be at least 6 characters.")
        if (r.j.has("password_confirmation") && r.j.optString("password_confirmation") != pw) bad("The password confirmation does not match.")
        r.a.password = pw
        return obj("message" to "Password changed.")
    }

    private fun uploadAvatar(r: Req): JSONObject {
        val name = storeImage(r.parts["avatar"], "avatar") ?: bad("The avatar field must be an image.")
        r.a.avatar = "${r.base}/avatars/$name"
        return obj("avatar" to r.a.avatar, "user" to userJson(r.a))
    }

    // ── Feedback ───────────────────────────────────────────────────

    private fun ticketJson(a: Account, t: Ticket) = obj(
        "id" to t.id, "kind" to t.kind, "subject" to t.subject, "status" to t.status, "created" to t.created,
        "preview" to t.messages.last().body.take(80), "unread" to t.messages.any { it.admin && !it.seen },
        "messages" to t.messages.map {
            obj("from" to it.from, "mine" to !it.admin, "admin" to it.admin, "avatar" to if (it.admin) null else a.avatar,
                "body" to it.body, "image" to it.image, "at" to it.at)
        },
    )

    private fun message(r: Req): Message {
        val img = storeImage(r.parts["image"], "fb")
        val body = r.j.str("body") ?: if (img != null) "" else bad("Write a message.")
        return Message(r.a.name, false, body, img?.let { "${r.base}/feedback/img/$it" }, now(), true)
    }

    private fun newTicket(r: Req): JSONObject {
        val m = message(r)
        val t = Ticket(next(), r.j.str("kind") ?: "other", r.j.str("subject") ?: m.body.take(40), "open", now(), mutableListOf(m))
        r.a.tickets[t.id] = t
        return obj("item" to ticketJson(r.a, t))
    }

    private fun replyTicket(r: Req): JSONObject {
        val t = ticket(r.a, r.id)
        t.messages += message(r)
        t.status = "open"
        return obj("item" to ticketJson(r.a, t))
    }

    private fun seenTicket(r: Req): JSONObject {
        val t = ticket(r.a, r.id)
        t.messages.forEach { it.seen = true }
        return obj("item" to ticketJson(r.a, t))
    }

    private fun unread(a: Account): JSONObject {
        val ms = a.tickets.values.flatMap { it.messages }.filter { it.admin && !it.seen }
        return obj("count" to ms.size, "from" to ms.lastOrNull()?.from, "preview" to ms.lastOrNull()?.body?.take(80))
    }

    // ── Today & logging ────────────────────────────────────────────

    private fun todayJson(a: Account, d: LocalDate): JSONObject {
        val hs = a.habits.values.filter { due(it, d) }
        val t = tally(a, d, hs)
        return obj(
            "date" to d.toString(), "is_today" to (d == today()),
            "jalali" to obj("label" to jLabel(d), "date" to jStr(d)),
            "percent" to t[0], "done" to t[1], "due" to t[2],
            "habits" to hs.map { h ->
                obj("id" to h.id, "name" to h.name, "type" to h.type, "unit" to h.unit, "target" to h.target,
                    "color" to h.color, "done" to isDone(a, h, d), "skipped" to skipped(a, h, d),
                    "fraction" to fraction(a, h, d), "value" to (a.logs[h.id to d]?.value ?: 0.0),
                    "minutes" to minutes(a, h, d), "streak" to streaks(a, listOf(h), d)[0],
                    "flexibility" to h.flexibility, "category" to h.categoryId?.let { a.categories[it]?.name })
            },
        )
    }

    private fun addEntry(a: Account, h: Habit, d: LocalDate, seconds: Int, source: String): TimeEntry {
        val end = LocalDateTime.now().withNano(0)
        val live = source == "timer" && d == today()
        val e = TimeEntry(next(), h.id, d, seconds, if (live) end.minusSeconds(seconds.toLong()).toString() else null, if (live) end.toString() else null, source)
        a.time[e.id] = e
        return e
    }

    private fun logAction(r: Req): JSONObject {
        val a = r.a
        val h = habit(a, r.id)
        val d = pastOrToday(date(r))
        val key = h.id to d
        val l = a.logs.getOrPut(key) { Log() }
        val v = if (r.j.isNull("value")) null else r.j.optDouble("value")
        val done = isDone(a, h, d)
        when (val action = r.j.optString("action")) {
            "toggle" -> {
                when (h.type) {
                    "boolean" -> l.done = !done
                    "duration" -> if (done) a.time.values.removeIf { it.habitId == h.id && it.date == d }
                        else addEntry(a, h, d, max(60, ((h.target ?: 1.0) - minutes(a, h, d)).times(60).roundToInt()), "manual")
                    else -> l.value = if (done) 0.0 else h.target ?: 1.0
                }
                l.skipped = false
            }
            "set", "inc", "dec" -> {
                val step = v ?: if (action == "set") bad("A value is required.") else 1.0
                val nv = max(0.0, when (action) { "set" -> step; "inc" -> (l.value ?: 0.0) + step; else -> (l.value ?: 0.0) - step })
                l.value = nv
                if (h.type == "boolean") l.done = nv > 0
                l.skipped = false
            }
            "timer" -> {
                val s = r.j.optInt("duration_seconds").takeIf { it > 0 } ?: bad("duration_seconds must be positive.")
                addEntry(a, h, d, s, "timer")
                l.skipped = false
            }
            "skip" -> {
                if (h.flexibility == "must") bad("Strict habits can't be skipped.")
                l.skipped = true
            }
            "clear" -> {
                a.logs.remove(key)
                a.time.values.removeIf { it.habitId == h.id && it.date == d }
            }
            else -> bad("Unknown action: $action")
        }
        if (a.logs[key] == Log()) a.logs.remove(key)
        return obj("today" to todayJson(a, d))
    }

    // ── Categories & habits ────────────────────────────────────────

    private fun board(a: Account) = obj(
        "categories" to a.categories.values.map { obj("id" to it.id, "name" to it.name, "color" to it.color) },
        "habits" to a.habits.values.map { obj("id" to it.id, "name" to it.name, "color" to it.color, "type" to it.type, "category_id" to it.categoryId) },
    )

    private fun saveCategory(r: Req, id: Long?): JSONObject {
        if (id != null && id !in r.a.categories) throw Http(404, "Category not found.")
        val c = Category(id ?: next(), r.j.str("name") ?: bad("The name field is required."), r.j.str("color") ?: "#22d3ee")
        r.a.categories[c.id] = c
        return obj("category" to obj("id" to c.id, "name" to c.name, "color" to c.color))
    }

    private fun deleteCategory(r: Req): JSONObject {
        r.a.categories.remove(r.id) ?: throw Http(404, "Category not found.")
        r.a.habits.replaceAll { _, h -> if (h.categoryId == r.id) h.copy(categoryId = null) else h }
        return JSONObject()
    }

    private fun categoryId(a: Account, j: JSONObject): Long? =
        if (j.isNull("category_id")) null else j.getLong("category_id").also { if (it !in a.categories) bad("Unknown category.") }

    private fun moveHabit(r: Req): JSONObject {
        val h = habit(r.a, r.id)
        if (!r.j.has("category_id")) bad("The category_id field is required.")
        r.a.habits[h.id] = h.copy(categoryId = categoryId(r.a, r.j))
        return obj("habit" to habitJson(r.a.habits[h.id]!!))
    }

    private fun saveHabit(r: Req, id: Long?): JSONObject {
        val old = id?.let { habit(r.a, it) }
        val j = r.j
        val type = j.optString("type", "boolean").also { if (it !in TYPES) bad("Unknown habit type: $it") }
        val rec = j.optString("rec_type", "daily").also { if (it !in RECURRENCES) bad("Unknown repeat rule: $it") }
        val days = j.ints("rec_days").distinct().sorted()
        if (rec == "weekly" && (days.isEmpty() || days.any { it !in 0..6 })) bad("Pick at least one weekday.")
        fun num(k: String, def: Int, range: IntRange) = (if (j.isNull(k)) def else j.getInt(k)).also { if (it !in range) bad("$k must be within $range.") }
        val flex = j.optString("flexibility", "flex").also { if (it !in listOf("flex", "must")) bad("Unknown strictness: $it") }
        val h = Habit(
            id = old?.id ?: next(), name = j.str("name") ?: bad("The name field is required."), type = type,
            target = if (j.isNull("target_value")) null else j.getDouble("target_value").also { if (it <= 0) bad("The target must be positive.") },
            unit = j.str("unit"), color = j.str("color") ?: "#22d3ee", categoryId = categoryId(r.a, j),
            flexibility = flex, note = j.str("note"), recType = rec, recDays = if (rec == "weekly") days else emptyList(),
            recEvery = if (rec == "interval") num("rec_every", 2, 1..365) else null,
            recOn = if (rec == "cycle") num("rec_on", 2, 1..365) else null,
            recOff = if (rec == "cycle") num("rec_off", 1, 0..365) else null,
            recDay = if (rec == "monthly_jalali") num("rec_day", 1, 1..31) else null,
            activeFrom = j.str("active_from")?.let { parseDate(it) } ?: old?.activeFrom ?: today(),
        )
        r.a.habits[h.id] = h
        return obj("habit" to habitJson(h))
    }

    private fun habitJson(h: Habit) = obj(
        "id" to h.id, "name" to h.name, "type" to h.type, "unit" to h.unit, "target_value" to h.target,
        "color" to h.color, "category_id" to h.categoryId, "flexibility" to h.flexibility, "note" to h.note,
        "active_from" to h.activeFrom.toString(),
        "recurrence" to obj("type" to h.recType, "days" to h.recDays, "every" to h.recEvery, "on" to h.recOn, "day" to h.recDay)
            .apply { h.recOff?.let { put("off", it) } },
    )

    private fun deleteHabit(r: Req): JSONObject {
        val a = r.a
        a.habits.remove(habit(a, r.id).id)
        a.logs.keys.removeIf { it.first == r.id }
        a.time.values.removeIf { it.habitId == r.id }
        a.reminders.values.removeIf { it.habitId == r.id }
        a.goals.replaceAll { _, g -> g.copy(habitIds = g.habitIds - r.id) }
        a.templates.replaceAll { _, t -> t.copy(habitIds = t.habitIds - r.id) }
        return JSONObject()
    }

    // ── Time entries ───────────────────────────────────────────────

    private fun timeJson(a: Account, e: TimeEntry) = obj(
        "id" to e.id, "habit_id" to e.habitId, "habit" to obj("name" to a.habits[e.habitId]?.name),
        "minutes" to e.seconds / 60, "started_at" to e.startedAt, "ended_at" to e.endedAt, "source" to e.source,
        "date" to e.date.toString(),
    )

    private fun addTime(r: Req): JSONObject {
        val h = habit(r.a, r.id)
        val s = r.j.optInt("duration_seconds").takeIf { it > 0 } ?: bad("The duration must be positive.")
        return obj("entry" to timeJson(r.a, addEntry(r.a, h, pastOrToday(date(r)), s, r.j.str("source") ?: "manual")))
    }

    private fun updateTime(r: Req): JSONObject {
        val e = entry(r.a, r.id)
        e.seconds = (r.j.optInt("minutes").takeIf { it > 0 } ?: bad("The minutes must be positive.")) * 60
        return obj("entry" to timeJson(r.a, e))
    }

    // ── Reminders ──────────────────────────────────────────────────

    private fun reminderJson(a: Account, m: Reminder) = obj(
        "id" to m.id, "habit_id" to m.habitId, "habit" to m.habitId?.let { a.habits[it]?.name }, "time" to m.time,
        "days" to m.days, "message" to m.message, "kind" to m.kind, "enabled" to m.enabled,
    )

    private fun saveReminder(r: Req, id: Long?): JSONObject {
        if (id != null && id !in r.a.reminders) throw Http(404, "Reminder not found.")
        val t = Regex("^(\\d{1,2}):(\\d{2})").find(r.j.optString("time"))?.groupValues
            ?.takeIf { it[1].toInt() < 24 && it[2].toInt() < 60 } ?: bad("The time must be HH:MM.")
        val days = r.j.ints("days").distinct().sorted().also { d -> if (d.any { it !in 0..6 }) bad("Days must be 0 to 6.") }
        val hid = if (r.j.isNull("habit_id")) null else r.j.getLong("habit_id").also { habit(r.a, it) }
        val m = Reminder(id ?: next(), hid, "%02d:%s".format(t[1].toInt(), t[2]), days, r.j.str("message"), r.j.str("kind") ?: "reminder", r.j.optBoolean("enabled", true))
        r.a.reminders[m.id] = m
        return obj("reminder" to reminderJson(r.a, m))
    }

    // ── Journal & insights ─────────────────────────────────────────

    private fun journalJson(a: Account, d: LocalDate): JSONObject {
        val e = a.journal[d]
        return obj("date" to d.toString(), "jalali" to jLabel(d), "mood" to e?.mood, "body" to e?.body, "obstacles" to e?.obstacles)
    }

    private fun saveJournal(r: Req): JSONObject {
        val d = pastOrToday(date(r))
        val mood = if (r.j.isNull("mood")) null else r.j.getInt("mood").also { if (it !in 1..5) bad("The mood must be between 1 and 5.") }
        r.a.journal[d] = Journal(mood, r.j.optString("body"), r.j.optString("obstacles"))
        return journalJson(r.a, d)
    }

    private fun insights(a: Account, n: Int): JSONObject {
        val from = today().minusDays(max(1, n) - 1L)
        val moods = a.journal.filter { it.key >= from && it.key <= today() && it.value.mood != null }.mapValues { it.value.mood!!.toDouble() }
        return obj(
            "mood_average" to moods.values.takeIf { it.isNotEmpty() }?.average(), "entries" to moods.size, "min_days" to MIN_DAYS,
            "habits" to a.habits.values.map { h ->
                val pts = moods.filter { (d, _) -> due(h, d) && !skipped(a, h, d) }.map { (d, m) -> (if (isDone(a, h, d)) 1.0 else 0.0) to m }
                val doneM = pts.filter { it.first == 1.0 }.map { it.second }
                val missM = pts.filter { it.first == 0.0 }.map { it.second }
                val enough = pts.size >= MIN_DAYS && doneM.isNotEmpty() && missM.isNotEmpty()
                obj("id" to h.id, "name" to h.name, "color" to h.color, "days" to pts.size, "enough_data" to enough,
                    "correlation" to if (enough) pearson(pts) else null,
                    "mood_when_done" to doneM.takeIf { it.isNotEmpty() }?.average(),
                    "mood_when_missed" to missM.takeIf { it.isNotEmpty() }?.average())
            },
        )
    }

    private fun pearson(pts: List<Pair<Double, Double>>): Double {
        val mx = pts.map { it.first }.average()
        val my = pts.map { it.second }.average()
        val cov = pts.sumOf { (it.first - mx) * (it.second - my) }
        val sd = sqrt(pts.sumOf { (it.first - mx) * (it.first - mx) } * pts.sumOf { (it.second - my) * (it.second - my) })
        return if (sd == 0.0) 0.0 else (cov / sd * 100).roundToInt() / 100.0
    }

    // ── Goals & templates ──────────────────────────────────────────

    private fun habitIds(r: Req) = r.j.longs("habit_ids").distinct().onEach { habit(r.a, it) }

    private fun goalJson(a: Account, g: Goal): JSONObject {
        val to = today()
        val hs = g.habitIds.mapNotNull { a.habits[it] }.map { h ->
            obj("id" to h.id, "name" to h.name, "color" to h.color, "rate" to rate(a, h, to.minusDays(29), to), "streak" to streaks(a, listOf(h), to)[0])
        }
        return obj(
            "id" to g.id, "title" to g.title, "description" to g.description, "color" to g.color,
            "progress" to if (hs.isEmpty()) 0 else hs.map { it.getInt("rate") }.average().roundToInt(),
            "target_date_jalali" to g.targetDate?.let { jStr(it) }, "habits" to hs,
        )
    }

    private fun createGoal(r: Req): JSONObject {
        val g = Goal(next(), r.j.str("title") ?: bad("The title field is required."), r.j.str("description"),
            r.j.str("color") ?: "#22d3ee", habitIds(r), r.j.str("target_date")?.let { parseDate(it) })
        r.a.goals[g.id] = g
        return obj("goal" to goalJson(r.a, g))
    }

    private fun templateJson(a: Account, t: Template) =
        obj("id" to t.id, "name" to t.name, "habit_ids" to t.habitIds, "habits" to t.habitIds.mapNotNull { a.habits[it]?.name })

    private fun createTemplate(r: Req): JSONObject {
        val name = r.j.str("name") ?: bad("The name field is required.")
        val t = Template(next(), name, habitIds(r).ifEmpty { bad("Pick at least one habit.") })
        r.a.templates[t.id] = t
        return obj("template" to templateJson(r.a, t))
    }

    private fun applyTemplate(r: Req): JSONObject {
        val a = r.a
        val t = a.templates[r.id] ?: throw Http(404, "Template not found.")
        val d = pastOrToday(date(r))
        var skippedCount = 0
        val kept = mutableListOf<String>()
        for (h in a.habits.values.filter { due(it, d) }) {
            when {
                h.id in t.habitIds -> a.logs[h.id to d]?.skipped = false
                isDone(a, h, d) || skipped(a, h, d) -> {}
                h.flexibility == "must" -> kept += h.name
                else -> { a.logs.getOrPut(h.id to d) { Log() }.skipped = true; skippedCount++ }
            }
        }
        return obj("skipped" to skippedCount, "kept_strict" to kept, "today" to todayJson(a, d))
    }

    // ── Gamification ───────────────────────────────────────────────

    private fun progress(a: Account): JSONObject {
        val act = activeDays(a)
        val doneCount = act.sumOf { d -> a.habits.values.count { isDone(a, it, d) } }
        val perfect = act.count { d -> tally(a, d).let { it[2] > 0 && it[1] == it[2] } }
        val best = a.habits.values.maxOfOrNull { streaks(a, listOf(it), today())[1] } ?: 0
        val xp = doneCount * 10 + perfect * 25
        var level = 1
        while (50 * level * (level + 1) <= xp) level++
        val floor = 50 * level * (level - 1)
        val nextXp = 50 * level * (level + 1)
        val values = mapOf("done" to doneCount, "perfect" to perfect, "streak" to best, "level" to level)
        return obj(
            "xp" to xp, "level" to level, "next_level_xp" to nextXp, "progress" to (xp - floor).toDouble() / (nextXp - floor),
            "done_count" to doneCount, "perfect_days" to perfect, "best_streak" to best,
            "freezes_available" to max(0, level / 2 - a.freezes.size),
            "achievements" to ACHIEVEMENTS.map { (k, n, desc, metric, target) ->
                val v = values.getValue(metric)
                obj("key" to k, "name" to n, "description" to desc, "unlocked" to (v >= target), "value" to min(v, target), "target" to target)
            },
        )
    }

    private fun useFreeze(r: Req): JSONObject {
        val d = pastOrToday(date(r))
        if (d in r.a.freezes) bad("This day is already frozen.")
        if (progress(r.a).getInt("freezes_available") <= 0) bad("No streak freezes left.")
        r.a.freezes += d
        return obj("message" to "Streak freeze used.", "freezes_available" to progress(r.a).getInt("freezes_available"))
    }

    // ── Calendar, stats, report, summary ───────────────────────────

    private fun calendar(r: Req): JSONObject {
        val a = r.a
        val t = g2j(today())
        val m = r.q["month"]?.split('-')?.mapNotNull { it.trim().toIntOrNull() }
        val (jy, jm) = when {
            m == null -> t[0] to t[1]
            m.size != 2 || m[1] !in 1..12 -> bad("month must be YYYY-MM.")
            m[0] >= 1700 -> (t[0] * 12 + t[1] - 1 + m[0] * 12 + m[1] - today().year * 12 - today().monthValue)
                .let { Math.floorDiv(it, 12) to Math.floorMod(it, 12) + 1 }
            else -> m[0] to m[1]
        }
        val hs = r.q["habit"]?.toLongOrNull()?.let { listOf(habit(a, it)) } ?: a.habits.values.toList()
        val first = j2g(jy, jm, 1)
        val st = streaks(a, hs, today())
        return obj(
            "jy" to jy, "jm" to jm, "month_name" to MONTHS[jm - 1], "lead" to weekday(first),
            "streak_current" to st[0], "streak_best" to st[1],
            "cells" to (0 until monthLen(jy, jm)).map { i ->
                val d = first.plusDays(i.toLong())
                val future = d > today()
                val c = if (future) intArrayOf(0, 0, hs.count { due(it, d) }) else tally(a, d, hs)
                obj("jd" to i + 1, "date" to d.toString(), "weekday" to weekday(d),
                    "percent" to if (future || c[2] == 0) null else c[0], "done" to c[1], "due" to c[2], "future" to future)
            },
        )
    }

    private fun stats(a: Account, n: Int): JSONObject {
        val from = today().minusDays(max(1, n) - 1L)
        return obj("days" to n, "habits" to a.habits.values.map { h ->
            obj("id" to h.id, "name" to h.name, "color" to h.color, "rate" to rate(a, h, from, today()))
        })
    }

    private fun periodOf(range: String, back: Int): Pair<LocalDate, LocalDate> {
        val t = today()
        val j = g2j(t)
        return when (range) {
            "week" -> t.minusDays(weekday(t) + 7L * back).let { it to it.plusDays(6) }
            "month" -> Math.floorMod(j[1] - 1 - back, 12).let { mi ->
                val jy = j[0] + Math.floorDiv(j[1] - 1 - back, 12)
                j2g(jy, mi + 1, 1) to j2g(jy, mi + 1, monthLen(jy, mi + 1))
            }
            "year" -> yearStart(j[0] - back) to yearStart(j[0] - back + 1).minusDays(1)
            else -> bad("range must be week, month or year.")
        }
    }

    /** done, due, minutes of [hs] between [from] and [to], counting only days up to today. */
    private fun counts(a: Account, hs: Collection<Habit>, from: LocalDate, to: LocalDate): IntArray {
        val out = IntArray(3)
        for (d in days(from, minOf(to, today()))) {
            for (h in hs) {
                if (due(h, d) && !skipped(a, h, d)) { out[1]++; if (isDone(a, h, d)) out[0]++ }
                out[2] += minutes(a, h, d)
            }
        }
        return out
    }

    private fun report(a: Account, range: String): JSONObject {
        val cur = periodOf(range, 0)
        val prev = periodOf(range, 1)
        fun period(p: Pair<LocalDate, LocalDate>) = counts(a, a.habits.values, p.first, p.second).let { c ->
            obj("from" to p.first.toString(), "to" to p.second.toString(), "from_j" to jStr(p.first), "to_j" to jStr(p.second),
                "rate" to pct(c[0].toDouble(), c[1]), "done" to c[0], "due" to c[1], "minutes" to c[2])
        }
        return obj(
            "range" to range, "current" to period(cur), "previous" to period(prev),
            "habits" to a.habits.values.map { h ->
                val c = counts(a, listOf(h), cur.first, cur.second)
                val p = counts(a, listOf(h), prev.first, prev.second)
                val rate = pct(c[0].toDouble(), c[1])
                obj("name" to h.name, "color" to h.color, "rate" to rate, "rate_delta" to rate - pct(p[0].toDouble(), p[1]),
                    "minutes" to c[2], "minutes_delta" to c[2] - p[2], "done" to c[0], "due" to c[1])
            },
        )
    }

    private fun summary(a: Account): JSONObject {
        val t = today()
        val rows = a.habits.values.map { h -> Triple(h, streaks(a, listOf(h), t), rate(a, h, t.minusDays(29), t)) }
            .sortedWith(compareByDescending<Triple<Habit, IntArray, Int>> { it.second[0] }.thenByDescending { it.third })
        return obj(
            "best_streak" to (rows.maxOfOrNull { it.second[1] } ?: 0),
            "habits" to rows.map { (h, s, rt) -> obj("id" to h.id, "name" to h.name, "color" to h.color, "streak" to s[0], "rate" to rt) },
        )
    }

    // ── Crashes & releases ─────────────────────────────────────────

    private fun crash(token: String, j: JSONObject): Resp {
        val arr = j.optJSONArray("crashes") ?: bad("The crashes field is required.")
        (0 until arr.length()).forEach { crashList += Crash(token, arr.getJSONObject(it)) }
        return json(obj("received" to arr.length()))
    }

    private fun latest(base: String): Resp {
        val r = release ?: throw Http(404, "No release is available.")
        return json(obj("version_code" to r.versionCode, "version_name" to r.versionName,
            "url" to "$base/api/app/download/leonhacker-${r.versionCode}.apk", "notes" to r.notes))
    }

    private fun download(name: String): Resp {
        val r = release?.takeIf { name == "leonhacker-${it.versionCode}.apk" } ?: throw Http(404, "No such file.")
        val bytes = ByteArray(r.size) { i -> if (i < 4) byteArrayOf(0x50, 0x4B, 3, 4)[i] else ((i * 31 + r.versionCode) % 251).toByte() }
        return Resp(200, bytes, "application/vnd.android.package-archive")
    }

    private companion object {
        val LEAP = setOf(1, 5, 9, 13, 17, 22, 26, 30)
        val MONTHS = listOf("Farvardin", "Ordibehesht", "Khordad", "Tir", "Mordad", "Shahrivar", "Mehr", "Aban", "Azar", "Dey", "Bahman", "Esfand")
        val WEEKDAYS = listOf("Saturday", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday")
        val TYPES = setOf("boolean", "quantity", "duration", "measurement")
        val RECURRENCES = setOf("daily", "weekly", "interval", "cycle", "monthly_jalali")
        val PANELS = listOf("habits", "journal", "reports", "feedback")
        const val MIN_DAYS = 7
        data class Achievement(val key: String, val name: String, val description: String, val metric: String, val target: Int)
        val ACHIEVEMENTS = listOf(
            Achievement("first_done", "First step", "Complete a habit once.", "done", 1),
            Achievement("done_50", "Fifty", "Complete habits 50 times.", "done", 50),
            Achievement("perfect_day", "Perfect day", "Finish everything due in one day.", "perfect", 1),
            Achievement("perfect_7", "Perfect week", "Have seven perfect days.", "perfect", 7),
            Achievement("streak_7", "On a roll", "Reach a 7-day streak.", "streak", 7),
            Achievement("streak_30", "Unstoppable", "Reach a 30-day streak.", "streak", 30),
            Achievement("level_5", "Rising", "Reach level 5.", "level", 5),
        )
    }
}

fun main(args: Array<String>) {
    var port = 0
    val users = mutableListOf<Triple<String, String, String>>()
    var release: StubServer.Release? = null
    val rest = args.iterator()
    while (rest.hasNext()) {
        when (val a = rest.next()) {
            "--port" -> port = rest.next().toInt()
            "--user" -> rest.next().split(":", limit = 3).let { p -> users += Triple(p[0], p[1], p.getOrElse(2) { p[0].substringBefore('@') }) }
            "--release" -> rest.next().split(":", limit = 2).let { p -> release = StubServer.Release(p[0].toInt(), p.getOrElse(1) { p[0] }) }
            else -> error("Unknown argument $a (use --port N --user email:password:name --release code:name)")
        }
    }
    val s = StubServer(users, release)
    println("Stub habit server: http://127.0.0.1:${s.start(port)}/api (${users.size} account(s)); stop with Ctrl-C")
    java.lang.Thread.currentThread().join()
}
