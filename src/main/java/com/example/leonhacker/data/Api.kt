/*
 * Wraps a JSON HTTP backend for a habit tracker behind one singleton, and keeps the signed-in
 * session and offline state in one SharedPreferences file. The file holds the token, the user
 * name, an outbox of queued habit edits and the raw JSON of the last fetched current day. Almost
 * every public call goes through get, post, put or delete into exec, which adds Accept and
 * X-Timezone headers, blocks on OkHttp's execute, and turns non-2xx replies into ApiException.
 * login must store a token before the authenticated calls can succeed. On an IOException, log
 * queues the edit and patches the cached day through applyLocally, today falls back to that cache,
 * and flush later replays the queue.
 */
package com.example.leonhacker.data

import android.content.Context
import android.os.Build
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * A singleton, so the client, the image cache and the preference keys are shared by every caller;
 * methods take a Context only to reach the preferences file.
 */
object Api {

    /**
     * Every endpoint URL is built by appending a path such as "/login" to this value.
     */
    val BASE = com.example.leonhacker.BuildConfig.API_BASE

    /**
     * Preference key for the outbox, stored as a JSON array string of queued habit edits that
     * queue appends to and flush rewrites.
     */
    private const val K_OUTBOX = "outbox"
    /**
     * Preference key for the raw JSON of the last current day, written by storeToday and read back
     * for offline use.
     */
    private const val K_TODAY = "today_json"

    /**
     * Content type attached to every string body sent by post and put.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * One shared client for all calls. A connect or read timeout surfaces as an IOException, so
     * today, log and flush treat a slow server the same as no connection.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * All persisted state lives in this one private file, which is why clear wipes the session,
     * the outbox and the cached day together.
     */
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("habit_tracker", Context.MODE_PRIVATE)

    /**
     * Null means signed out; the request helpers then send no Authorization header at all.
     */
    fun token(ctx: Context): String? = prefs(ctx).getString("token", null)

    /**
     * Checks only that a token is stored, not that the server still accepts it; a 401 from exec
     * does not remove it.
     */
    fun isLoggedIn(ctx: Context) = token(ctx) != null

    /** The signed-in name that login and updateProfile store. */
    fun userName(ctx: Context): String? = prefs(ctx).getString("user", null)

    /**
     * Removes every key in the file, including queued offline edits and the cached day, not just
     * the token; apply writes asynchronously.
     */
    fun clear(ctx: Context) = prefs(ctx).edit().clear().apply()

    /**
     * Posts the credentials and device model without a token. getString throws when the reply has
     * no token, so nothing is stored on a malformed reply. When the reply lacks a "user" object, a
     * null name is passed to putString, which removes the stored name.
     */
    fun login(ctx: Context, email: String, password: String): String {
        val body = JSONObject().put("email", email).put("password", password)
            .put("device", Build.MODEL)
        val res = post("$BASE/login", body.toString(), null)
        val t = res.getString("token")
        prefs(ctx).edit()
            .putString("token", t)
            .putString("user", res.optJSONObject("user")?.optString("name"))
            .apply()
        return t
    }

    /**
     * Stores nothing locally; it only returns the server's message, or the fixed sentence when the
     * reply carries none.
     */
    fun requestJoin(
        ctx: Context, name: String, email: String, password: String, message: String
    ): String {
        val body = JSONObject()
            .put("name", name)
            .put("email", email)
            .put("password", password)
            .put("message", message)
            .put("device", Build.MODEL)
        val res = post("$BASE/register", body.toString(), null)
        return res.optString("message", "Request sent. You can sign in once an admin approves it.")
    }

    fun logout(ctx: Context) {
        // Any exception here is swallowed, so the local sign-out below still happens when offline
        // or when the server refuses the token. The call runs before clear so the token is still
        // there to send.
        try { post("$BASE/logout", "{}", token(ctx)) } catch (_: Exception) {}
        clear(ctx)
    }

    /**
     * Missing optional fields become empty strings or null, and a missing "panels" array becomes
     * an empty list; getString on an element throws if an element is not a string.
     */
    private fun parseProfile(o: JSONObject): Profile {
        val pj = o.optJSONArray("panels")
        return Profile(
            name = o.optString("name"),
            email = o.optString("email"),
            username = o.optString("username"),
            bio = optNonBlank(o, "bio"),
            avatar = optNonBlank(o, "avatar"),
            panels = pj?.let { a -> (0 until a.length()).map { a.getString(it) } } ?: emptyList(),
        )
    }

    /**
     * Treats a missing key, a JSON null and a blank string alike, for example "bio": "  " yields
     * null.
     */
    private fun optNonBlank(o: JSONObject, key: String): String? =
        if (o.isNull(key)) null else o.optString(key).takeIf { it.isNotBlank() }

    /**
     * Throws when the reply has no "user" object.
     */
    fun profile(ctx: Context): Profile =
        parseProfile(get("$BASE/profile", token(ctx)).getJSONObject("user"))

    fun updateProfile(ctx: Context, name: String, bio: String): Profile {
        val body = JSONObject().put("name", name).put("bio", bio)
        val u = post("$BASE/profile", body.toString(), token(ctx)).getJSONObject("user")
        val p = parseProfile(u)
        // Stores the name the server returned, not the one sent, so userName matches what the
        // server accepted.
        prefs(ctx).edit().putString("user", p.name).apply()
        return p
    }

    fun changePassword(ctx: Context, current: String, newPassword: String) {
        // The new password is sent twice, as the value and as its confirmation field; a rejection
        // comes back from exec as ApiException with the server's message.
        val body = JSONObject()
            .put("current_password", current)
            .put("password", newPassword)
            .put("password_confirmation", newPassword)
        post("$BASE/profile/password", body.toString(), token(ctx))
    }

    fun uploadAvatar(ctx: Context, bytes: ByteArray, mime: String): String? {
        // Picks the upload filename extension by substring, for example "image/png" gives "png";
        // any other type, such as "image/heic", gets "jpg" in the name while the part keeps the
        // given mime.
        val ext = when {
            mime.contains("png") -> "png"
            mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"
            else -> "jpg"
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("avatar", "avatar.$ext", bytes.toRequestBody(mime.toMediaType()))
            .build()
        // Built by hand because the body is multipart, but it still passes through exec, which
        // adds the Accept and timezone headers and checks the status.
        val req = Request.Builder().url("$BASE/profile/avatar")
            .header("Authorization", "Bearer ${token(ctx)}").post(body).build()
        // Returns the new avatar URL, or null when the reply has none or it is blank.
        return exec(req).optString("avatar").takeIf { it.isNotBlank() }
    }

    fun feedbackList(ctx: Context): List<FeedbackItem> {
        // A reply without "items" yields an empty list rather than an error.
        val items = get("$BASE/feedback", token(ctx)).optJSONArray("items") ?: JSONArray()
        fun parse(o: JSONObject): FeedbackItem {
            // A thread without "messages" gets an empty message list.
            val ms = o.optJSONArray("messages") ?: JSONArray()
            return FeedbackItem(
                id = o.optLong("id"), kind = o.optString("kind"),
                subject = o.optString("subject"), status = o.optString("status"),
                created = o.optString("created"), preview = o.optString("preview"),
                unread = o.optBoolean("unread"),
                messages = (0 until ms.length()).map { i ->
                    val m = ms.getJSONObject(i)
                    // Arguments are positional: sender, mine, admin, avatar, body, image, time.
                    // Avatar and image become null when missing, JSON null or blank.
                    FeedbackMessage(m.optString("from"), m.optBoolean("mine"),
                        m.optBoolean("admin"),
                        if (m.isNull("avatar")) null else m.optString("avatar").takeIf { it.isNotBlank() },
                        m.optString("body"),
                        if (m.isNull("image")) null else m.optString("image").takeIf { it.isNotBlank() },
                        m.optString("at"))
                },
            )
        }
        return (0 until items.length()).map { parse(items.getJSONObject(it)) }
    }

    fun replyFeedback(
        ctx: Context, id: Long, body: String,
        imageBytes: ByteArray? = null, imageMime: String? = null,
    ) {
        // Without an image the reply goes as a plain JSON body; with one it goes as a multipart
        // form carrying the text and the file.
        if (imageBytes == null) {
            post("$BASE/feedback/$id/reply", JSONObject().put("body", body).toString(), token(ctx))
            return
        }
        // A missing mime defaults to JPEG, and the extension is chosen the same way as in
        // uploadAvatar.
        val mime = imageMime ?: "image/jpeg"
        val ext = when {
            mime.contains("png") -> "png"; mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"; else -> "jpg"
        }
        val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("body", body)
            .addFormDataPart("image", "screenshot.$ext", imageBytes.toRequestBody(mime.toMediaType()))
            .build()
        val req = Request.Builder().url("$BASE/feedback/$id/reply")
            .header("Authorization", "Bearer ${token(ctx)}").post(mp).build()
        exec(req)
    }

    fun markFeedbackSeen(ctx: Context, id: Long) {
        // Best effort: any failure is ignored, so the caller never learns whether the thread was
        // marked.
        try { post("$BASE/feedback/$id/seen", "{}", token(ctx)) } catch (_: Exception) {}
    }

    fun feedbackUnread(ctx: Context): FeedbackUnread {
        // Never throws. Any failure, including a refused token, reads as zero unread with no
        // sender or preview.
        return try {
            val j = get("$BASE/feedback/unread-count", token(ctx))
            FeedbackUnread(
                count = j.optInt("count", 0),
                from = if (j.isNull("from")) null else j.optString("from").takeIf { it.isNotBlank() },
                preview = if (j.isNull("preview")) null else j.optString("preview").takeIf { it.isNotBlank() },
            )
        } catch (_: Exception) {
            FeedbackUnread(0, null, null)
        }
    }

    /**
     * The third constructor argument turns on access order, so each get moves an entry to the end.
     * removeEldestEntry then evicts the least recently used entry once more than 24 are held.
     * LinkedHashMap is not thread-safe, so every access below locks on it.
     */
    private val imgCache = object : LinkedHashMap<String, ByteArray>(16, 0.75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ByteArray>?) = size > 24
    }

    /**
     * Cached by the URL exactly as passed, before the path rewrite below. Returns null on any
     * failure, and a failure is not cached, so the next call tries again.
     */
    fun imageBytes(ctx: Context, url: String): ByteArray? {
        // A hit returns straight away without touching the network.
        synchronized(imgCache) { imgCache[url] }?.let { return it }
        val bytes = try {
            // Every "/feedback/img/" segment in the URL is rewritten to "/api/feedback/img/"
            // before fetching.
            val real = url.replace("/feedback/img/", "/api/feedback/img/")
            val b = Request.Builder().url(real)
            token(ctx)?.let { b.header("Authorization", "Bearer $it") }
            // Calls the client directly rather than exec, so the raw bytes are kept, no JSON
            // parsing happens, and a non-2xx status simply gives null.
            client.newCall(b.get().build()).execute().use { r ->
                if (r.isSuccessful) r.body?.bytes() else null
            }
        } catch (_: Exception) { null } ?: return null
        // Stored under the same lock, which may evict the oldest entry.
        synchronized(imgCache) { imgCache[url] = bytes }
        return bytes
    }

    fun sendFeedback(
        ctx: Context, kind: String, subject: String, body: String,
        imageBytes: ByteArray? = null, imageMime: String? = null,
    ) {
        // The same split as replyFeedback: plain JSON without an image, otherwise a multipart form
        // with kind, subject, body and the screenshot.
        if (imageBytes == null) {
            val j = JSONObject().put("kind", kind).put("subject", subject).put("body", body)
            post("$BASE/feedback", j.toString(), token(ctx))
            return
        }
        val mime = imageMime ?: "image/jpeg"
        val ext = when {
            mime.contains("png") -> "png"; mime.contains("webp") -> "webp"
            mime.contains("gif") -> "gif"; else -> "jpg"
        }
        val mp = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("kind", kind).addFormDataPart("subject", subject)
            .addFormDataPart("body", body)
            .addFormDataPart("image", "screenshot.$ext", imageBytes.toRequestBody(mime.toMediaType()))
            .build()
        val req = Request.Builder().url("$BASE/feedback")
            .header("Authorization", "Bearer ${token(ctx)}").post(mp).build()
        exec(req)
    }

    private fun outbox(ctx: Context): JSONArray =
        try { JSONArray(prefs(ctx).getString(K_OUTBOX, "[]")) } catch (_: Exception) { JSONArray() }

    private fun saveOutbox(ctx: Context, arr: JSONArray) =
        prefs(ctx).edit().putString(K_OUTBOX, arr.toString()).apply()

    /**
     * Read fresh from preferences on each call, so it reflects the queue at that moment.
     */
    fun pendingCount(ctx: Context) = outbox(ctx).length()

    /**
     * Several queued edits to one habit collapse into one id. Non-object entries are skipped, and
     * an entry without an id contributes 0 through optLong.
     */
    fun pendingIds(ctx: Context): Set<Long> {
        val arr = outbox(ctx)
        return (0 until arr.length()).mapNotNull {
            val o = arr.optJSONObject(it) ?: return@mapNotNull null
            o.optLong("id")
        }.toSet()
    }

    /**
     * Appends at the end, so flush replays edits in the order they were made. Null value, seconds
     * and date are stored as JSON NULL so flush can tell "absent" apart from zero.
     */
    private fun queue(ctx: Context, habitId: Long, action: String, value: Double?, seconds: Int?, date: String?) {
        val arr = outbox(ctx)
        arr.put(JSONObject().put("id", habitId).put("action", action)
            .put("value", value ?: JSONObject.NULL)
            .put("seconds", seconds ?: JSONObject.NULL)
            .put("date", date ?: JSONObject.NULL))
        saveOutbox(ctx, arr)
    }

    /**
     * Replays queued offline edits oldest first and returns true once at least one entry has left
     * the queue. An entry leaves the queue when it was sent or when the server rejected it with a
     * 4xx other than 401 or 403. Nothing is sent when the queue is empty or no token is stored, so
     * edits made while signed out wait until a token exists.
     */
    fun flush(ctx: Context): Boolean {
        val arr = outbox(ctx)
        if (arr.length() == 0 || !isLoggedIn(ctx)) return false
        // Entries to keep are gathered into a fresh array, which replaces the whole outbox at the
        // end.
        val remaining = JSONArray()
        var synced = false
        for (i in 0 until arr.length()) {
            val entry = arr.getJSONObject(i)
            try {
                // Replays the stored action with its stored date. A null field is omitted from the
                // request, as it was in the original call.
                val json = postLog(
                    ctx,
                    entry.getLong("id"),
                    entry.getString("action"),
                    if (entry.isNull("value")) null else entry.optDouble("value"),
                    if (entry.isNull("seconds")) null else entry.optInt("seconds"),
                    if (entry.isNull("date")) null else entry.optString("date"),
                ).getJSONObject("today")
                // The cache follows the server's view of the current day after each successful
                // replay; replies for other days are not cached.
                if (json.optBoolean("is_today", true)) storeToday(ctx, json)
            } catch (_: IOException) {
                remaining.put(entry)        // still offline — keep it queued
                continue
            } catch (e: ApiException) {
                // 4xx = this change can never apply; drop it rather than jam
                // the queue forever. A 5xx is worth keeping, and so is a 401 or 403: the token was
                // refused, not the change, which is sent once a new one is stored.
                if (e.code !in 400..499 || e.code == 401 || e.code == 403) { remaining.put(entry); continue }
            }
            // Reached both after a successful send and after a 4xx entry is dropped, since either
            // way the entry left the queue.
            synced = true
        }
        // A single write, after the loop, stores only the entries still pending.
        saveOutbox(ctx, remaining)
        return synced
    }

    // Raw JSON of the last fetched current day.
    private fun cachedToday(ctx: Context): String? =
        prefs(ctx).getString(K_TODAY, null)

    /**
     * Null when nothing is cached or the JSON cannot be parsed; optString gives an empty string
     * when the cached day has no "date".
     */
    private fun cachedDate(ctx: Context): String? =
        cachedToday(ctx)?.let { runCatching { JSONObject(it).optString("date") }.getOrNull() }

    /**
     * Stores the server's day as-is, so parseToday and applyLocally later read the same shape the
     * server sent.
     */
    private fun storeToday(ctx: Context, json: JSONObject) =
        prefs(ctx).edit().putString(K_TODAY, json.toString()).apply()

    /** Today's list. Network first; cached fallback when offline. */
    fun today(ctx: Context, date: String? = null): Today = try {
        // The date string is appended to the query without encoding and is later compared with the
        // day's "date" field.
        val path = if (date == null) "$BASE/today" else "$BASE/today?date=$date"
        val json = get(path, token(ctx))
        // Only the current day is cached; a past day fetched by date is shown but not stored. A
        // reply without "is_today" counts as today.
        if (json.optBoolean("is_today", true)) storeToday(ctx, json)
        stamp(ctx, parseToday(json), offline = false)
    } catch (e: IOException) {
        // With no cache, the original IOException is rethrown unchanged.
        val cached = cachedToday(ctx) ?: throw e
        val t = parseToday(JSONObject(cached))
        // Only the cached day can be offered offline; never substitute it
        // for a different day that was asked for.
        if (date != null && date != t.date) throw e
        stamp(ctx, t, offline = true)
    }

    /**
     * Sends one habit action. Online, it caches the server's resulting day and returns it. On an
     * IOException, it queues the edit and patches the cached day instead. For example, a "toggle"
     * on habit 7 while offline adds one outbox entry and flips that habit's done flag in the
     * cache.
     */
    fun log(ctx: Context, habitId: Long, action: String, value: Double? = null, seconds: Int? = null, date: String? = null): Today = try {
        // The log endpoint wraps the updated day in "today"; getJSONObject throws when it is
        // missing.
        val json = postLog(ctx, habitId, action, value, seconds, date).getJSONObject("today")
        if (json.optBoolean("is_today", true)) storeToday(ctx, json)
        stamp(ctx, parseToday(json), offline = false)
    } catch (e: IOException) {
        // Offline, only the cached day can be edited.
        if (date != null && date != cachedDate(ctx))
            // Code 0 marks an error raised locally rather than an HTTP status.
            throw ApiException(0, "Offline — only today can be edited without a connection.")
        // Queue before applying locally. stamp() reads the pending count and ids from the outbox,
        // so the Today returned below already lists this habit as pending. An undated edit is
        // queued with the cached day's date, the day it changes below, so a replay after midnight
        // still lands on that day.
        queue(ctx, habitId, action, value, seconds, date ?: cachedDate(ctx))
        // Apply the change to the cached day as well.
        applyLocally(ctx, habitId, action, value, seconds)
    }

    // ── Categories & habit management ─────────────────────────────

    fun categories(ctx: Context): List<Category> {
        // The same endpoint as categoryBoard; only the category list is read here.
        val j = get("$BASE/categories", token(ctx)).getJSONArray("categories")
        return (0 until j.length()).map {
            val o = j.getJSONObject(it)
            // A category without a color gets the default cyan hex value.
            Category(o.getLong("id"), o.getString("name"), o.optString("color", "#22d3ee"))
        }
    }

    /** Full category list + every habit's id and category_id, in one call. */
    fun categoryBoard(ctx: Context): CategoryBoard {
        val resp = get("$BASE/categories", token(ctx))
        val cats = resp.getJSONArray("categories")
        // The habit list is optional in the reply and becomes empty when absent.
        val habits = resp.optJSONArray("habits") ?: JSONArray()
        return CategoryBoard(
            categories = (0 until cats.length()).map {
                val o = cats.getJSONObject(it)
                Category(o.getLong("id"), o.getString("name"), o.optString("color", "#22d3ee"))
            },
            habits = (0 until habits.length()).map {
                val h = habits.getJSONObject(it)
                CategoryHabit(
                    h.getLong("id"), h.getString("name"), h.optString("color", "#22d3ee"),
                    h.optString("type", "boolean"),
                    if (h.isNull("category_id")) null else h.optLong("category_id"),
                )
            },
        )
    }

    /** Reassign a habit to a category. Pass null to move it to "no category". */
    fun moveHabit(ctx: Context, habitId: Long, categoryId: Long?) {
        val body = JSONObject()
        // Send an explicit null to clear the category.
        if (categoryId == null) body.put("category_id", JSONObject.NULL)
        else body.put("category_id", categoryId)
        // Sent as PUT to the habit's category endpoint.
        put("$BASE/habits/$habitId/category", body.toString(), token(ctx))
    }

    fun createCategory(ctx: Context, name: String, color: String) {
        post("$BASE/categories", JSONObject().put("name", name).put("color", color).toString(), token(ctx))
    }

    fun updateCategory(ctx: Context, id: Long, name: String, color: String) {
        put("$BASE/categories/$id", JSONObject().put("name", name).put("color", color).toString(), token(ctx))
    }

    /**
     * Returns Unit; a failure still throws from exec.
     */
    fun deleteCategory(ctx: Context, id: Long) =
        delete("$BASE/categories/$id", token(ctx))

    /**
     * Name, type, color, flexibility and recurrence type are always sent. Each optional field is
     * added only when present, so an absent value is omitted rather than sent as null.
     */
    private fun habitBody(h: NewHabit): String {
        val o = JSONObject()
            .put("name", h.name)
            .put("type", h.type)
            .put("color", h.color)
            .put("flexibility", h.flexibility)
            .put("rec_type", h.recType)
        h.target?.let { o.put("target_value", it) }
        // A blank or null unit is left out entirely.
        if (!h.unit.isNullOrBlank()) o.put("unit", h.unit)
        h.note?.takeIf { it.isNotBlank() }?.let { o.put("note", it) }
        h.categoryId?.let { o.put("category_id", it) }
        h.activeFrom?.let { o.put("active_from", it) }
        h.recEvery?.let { o.put("rec_every", it) }
        h.recOn?.let { o.put("rec_on", it) }
        h.recOff?.let { o.put("rec_off", it) }
        h.recDay?.let { o.put("rec_day", it) }
        // An empty day list is omitted rather than sent as [].
        if (h.recDays.isNotEmpty()) o.put("rec_days", JSONArray(h.recDays))
        return o.toString()
    }

    /**
     * Creation uses POST, while updateHabit sends the same body with PUT to the habit's URL.
     */
    fun createHabit(ctx: Context, habit: NewHabit) {
        post("$BASE/habits", habitBody(habit), token(ctx))
    }

    fun updateHabit(ctx: Context, id: Long, habit: NewHabit) {
        put("$BASE/habits/$id", habitBody(habit), token(ctx))
    }

    fun deleteHabit(ctx: Context, id: Long) {
        delete("$BASE/habits/$id", token(ctx))
    }

    /** One habit's full record, for the edit screen. */
    fun habit(ctx: Context, id: Long): HabitDetail {
        val o = get("$BASE/habits/$id", token(ctx)).getJSONObject("habit")
        // A habit without a recurrence object reads as daily with no extra recurrence fields.
        val rec = o.optJSONObject("recurrence") ?: JSONObject()
        val days = rec.optJSONArray("days")
        return HabitDetail(
            id = o.getLong("id"),
            name = o.getString("name"),
            type = o.getString("type"),
            unit = o.optString("unit").takeIf { it.isNotEmpty() && it != "null" },
            target = if (o.isNull("target_value")) null else o.optDouble("target_value"),
            color = o.optString("color", "#22d3ee"),
            categoryId = if (o.isNull("category_id")) null else o.optLong("category_id"),
            flexibility = o.optString("flexibility", "flex"),
            note = o.optString("note").takeIf { it.isNotEmpty() && it != "null" },
            recType = rec.optString("type", "daily"),
            recDays = days?.let { d -> (0 until d.length()).map { d.getInt(it) } } ?: emptyList(),
            recEvery = rec.optInt("every").takeIf { it > 0 },
            recOn = rec.optInt("on").takeIf { it > 0 },
            recOff = if (rec.has("off")) rec.optInt("off") else null,
            recDay = rec.optInt("day").takeIf { it > 0 },
            activeFrom = o.optString("active_from").takeIf { it.isNotEmpty() && it != "null" }?.take(10),
        )
    }

    // ── Time tracking ─────────────────────────────────────────────

    /** Today's sessions when [date] is null, else that day's. */
    fun timeEntries(ctx: Context, date: String? = null): List<TimeEntry> {
        val path = if (date == null) "$BASE/time" else "$BASE/time?date=$date"
        val arr = get(path, token(ctx)).getJSONArray("entries")
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            TimeEntry(
                id = o.getLong("id"),
                habitId = o.optLong("habit_id"),
                habitName = o.optJSONObject("habit")?.optString("name"),
                minutes = o.optInt("minutes"),
                startedAt = o.optString("started_at").takeIf { s -> s.isNotEmpty() && s != "null" },
                endedAt = o.optString("ended_at").takeIf { s -> s.isNotEmpty() && s != "null" },
                source = o.optString("source", "manual"),
            )
        }
    }

    /** Adds whole minutes of manual time, on [date] when given. */
    fun addTime(ctx: Context, habitId: Long, minutes: Int, date: String?) {
        // Minutes are converted to seconds for the request, for example 25 becomes 1500;
        // updateTime instead sends plain minutes.
        val o = JSONObject().put("duration_seconds", minutes * 60).put("source", "manual")
        date?.let { o.put("date", it) }
        post("$BASE/habits/$habitId/time", o.toString(), token(ctx))
    }

    fun updateTime(ctx: Context, entryId: Long, minutes: Int) {
        put("$BASE/time/$entryId", JSONObject().put("minutes", minutes).toString(), token(ctx))
    }

    fun deleteTime(ctx: Context, entryId: Long) =
        delete("$BASE/time/$entryId", token(ctx))

    // ── Reminders ─────────────────────────────────────────────────

    fun reminders(ctx: Context): List<Reminder> {
        val arr = get("$BASE/reminders", token(ctx)).getJSONArray("reminders")
        // Each entry goes through parseReminder, which throws when an entry has no id.
        return (0 until arr.length()).map { parseReminder(arr.getJSONObject(it)) }
    }

    /** id 0 = create; otherwise update in place. */
    fun saveReminder(ctx: Context, r: Reminder) {
        val body = JSONObject()
            .put("time", r.time)
            .put("kind", r.kind)
            .put("enabled", r.enabled)
            .put("days", JSONArray(r.days))
        r.habitId?.let { body.put("habit_id", it) }
        // A blank message is left out, while time, kind, enabled and days are always sent.
        r.message?.takeIf { it.isNotBlank() }?.let { body.put("message", it) }
        // Id 0 is the marker for a reminder not yet on the server, so it is POSTed; any other id
        // is PUT to its own URL.
        if (r.id == 0L) post("$BASE/reminders", body.toString(), token(ctx))
        else put("$BASE/reminders/${r.id}", body.toString(), token(ctx))
    }

    fun deleteReminder(ctx: Context, id: Long) =
        delete("$BASE/reminders/$id", token(ctx))

    private fun parseReminder(o: JSONObject): Reminder {
        val days = o.optJSONArray("days") ?: JSONArray()
        return Reminder(
            id = o.getLong("id"),
            habitId = if (o.isNull("habit_id")) null else o.optLong("habit_id"),
            habitName = o.optString("habit").takeIf { it.isNotEmpty() && it != "null" },
            time = o.optString("time", "09:00").take(5),
            days = (0 until days.length()).map { days.optInt(it) },
            message = o.optString("message").takeIf { it.isNotEmpty() && it != "null" },
            kind = o.optString("kind", "reminder"),
            enabled = o.optBoolean("enabled", true),
        )
    }

    /** The last cached day, without touching the network; null when there is
     *  none or it can't be read. */
    fun cachedDay(ctx: Context): Today? =
        cachedToday(ctx)?.let { runCatching { parseToday(JSONObject(it)) }.getOrNull() }

    // ── Journal & insights ────────────────────────────────────────

    /** A day's note for [date], or for the current day when null. */
    fun journal(ctx: Context, date: String? = null): JournalEntry {
        // Without a date, the server chooses the day.
        val json = get(if (date == null) "$BASE/journal" else "$BASE/journal?date=$date", token(ctx))
        return JournalEntry(
            date = json.optString("date"),
            jalali = json.optString("jalali"),
            mood = if (json.isNull("mood")) null else json.optInt("mood"),
            body = json.optString("body").takeIf { it.isNotEmpty() && it != "null" },
            obstacles = json.optString("obstacles").takeIf { it.isNotEmpty() && it != "null" },
        )
    }

    /**
     * Save a day's note, including which day it is. `mood` may be null to
     * leave mood unrated.
     */
    fun saveJournal(
        ctx: Context, date: String?, mood: Int?, body: String, obstacles: String,
    ) {
        // Body and obstacles are always sent, even when empty; date and mood are added only when
        // given.
        val json = JSONObject().put("body", body).put("obstacles", obstacles)
        if (date != null) json.put("date", date)
        if (mood != null) json.put("mood", mood)
        post("$BASE/journal", json.toString(), token(ctx))
    }

    fun insights(ctx: Context, days: Int = 90): InsightSummary {
        // The day window goes into the query, 90 by default.
        val json = get("$BASE/insights?days=$days", token(ctx))
        val arr = json.getJSONArray("habits")
        return InsightSummary(
            moodAverage = if (json.isNull("mood_average")) null else json.optDouble("mood_average"),
            entries = json.optInt("entries"),
            minDays = json.optInt("min_days", 7),
            habits = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                MoodLink(
                    id = o.optLong("id"),
                    name = o.optString("name"),
                    color = o.optString("color", "#22d3ee"),
                    days = o.optInt("days"),
                    enoughData = o.optBoolean("enough_data"),
                    correlation = if (o.isNull("correlation")) null else o.optDouble("correlation"),
                    moodWhenDone = if (o.isNull("mood_when_done")) null else o.optDouble("mood_when_done"),
                    moodWhenMissed = if (o.isNull("mood_when_missed")) null else o.optDouble("mood_when_missed"),
                )
            },
        )
    }

    // ── Goals ─────────────────────────────────────────────────────

    fun goals(ctx: Context): List<Goal> {
        val arr = get("$BASE/goals", token(ctx)).getJSONArray("goals")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A goal without a habit list gets an empty one.
            val habits = o.optJSONArray("habits") ?: JSONArray()
            Goal(
                id = o.getLong("id"),
                title = o.optString("title"),
                description = o.optString("description").takeIf { it.isNotEmpty() && it != "null" },
                color = o.optString("color", "#22d3ee"),
                progress = o.optInt("progress"),
                targetDateJalali = o.optString("target_date_jalali").takeIf { it.isNotEmpty() && it != "null" },
                habits = (0 until habits.length()).map { j ->
                    val h = habits.getJSONObject(j)
                    GoalHabit(
                        id = h.optLong("id"),
                        name = h.optString("name"),
                        color = h.optString("color", "#22d3ee"),
                        rate = h.optInt("rate"),
                        streak = h.optInt("streak"),
                    )
                },
            )
        }
    }

    fun createGoal(ctx: Context, title: String, description: String?, color: String, habitIds: List<Long>) {
        val body = JSONObject().put("title", title).put("color", color)
            .put("habit_ids", JSONArray(habitIds))
        // A blank description is omitted rather than sent empty.
        description?.takeIf { it.isNotBlank() }?.let { body.put("description", it) }
        post("$BASE/goals", body.toString(), token(ctx))
    }

    fun deleteGoal(ctx: Context, id: Long) = delete("$BASE/goals/$id", token(ctx))

    // ── Day templates ─────────────────────────────────────────────

    fun templates(ctx: Context): List<DayTemplate> {
        val arr = get("$BASE/templates", token(ctx)).getJSONArray("templates")
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Ids and names come from two separate arrays and are not paired here, so their
            // lengths may differ.
            val ids = o.optJSONArray("habit_ids") ?: JSONArray()
            val names = o.optJSONArray("habits") ?: JSONArray()
            DayTemplate(
                id = o.getLong("id"),
                name = o.optString("name"),
                habitIds = (0 until ids.length()).map { ids.optLong(it) },
                habits = (0 until names.length()).map { names.optString(it) },
            )
        }
    }

    fun createTemplate(ctx: Context, name: String, habitIds: List<Long>) {
        val body = JSONObject().put("name", name).put("habit_ids", JSONArray(habitIds))
        post("$BASE/templates", body.toString(), token(ctx))
    }

    fun deleteTemplate(ctx: Context, id: Long) = delete("$BASE/templates/$id", token(ctx))

    /** Add a template's habits to a day; returns the skipped count and the
     *  names in `kept_strict`. */
    fun applyTemplate(ctx: Context, id: Long, date: String?): Pair<Int, List<String>> {
        // An empty object is sent when no date is given.
        val body = JSONObject()
        date?.let { body.put("date", it) }
        val json = post("$BASE/templates/$id/apply", body.toString(), token(ctx))
        val kept = json.optJSONArray("kept_strict") ?: JSONArray()
        // The first value is the "skipped" count, 0 when missing; the second is the list of names
        // in "kept_strict", empty when absent.
        return json.optInt("skipped") to (0 until kept.length()).map { kept.optString(it) }
    }

    // ── Achievements ──────────────────────────────────────────────

    fun progress(ctx: Context): Progress {
        // Unlike most calls, a missing "achievements" array throws here instead of becoming empty.
        val json = get("$BASE/gamification", token(ctx))
        val arr = json.getJSONArray("achievements")
        return Progress(
            xp = json.optInt("xp"),
            level = json.optInt("level"),
            nextLevelXp = json.optInt("next_level_xp"),
            progress = json.optDouble("progress", 0.0),
            doneCount = json.optInt("done_count"),
            perfectDays = json.optInt("perfect_days"),
            bestStreak = json.optInt("best_streak"),
            freezesAvailable = json.optInt("freezes_available"),
            achievements = (0 until arr.length()).map {
                val a = arr.getJSONObject(it)
                Achievement(
                    key = a.optString("key"),
                    name = a.optString("name"),
                    description = a.optString("description"),
                    unlocked = a.optBoolean("unlocked"),
                    value = a.optInt("value"),
                    target = a.optInt("target"),
                )
            },
        )
    }

    /** Spend a freeze to save the day's streak; the current day when [date]
     *  is null. */
    fun useStreakFreeze(ctx: Context, date: String?) {
        // The date is added only when given; otherwise the body is an empty object.
        val body = JSONObject()
        date?.let { body.put("date", it) }
        post("$BASE/streak-freeze", body.toString(), token(ctx))
    }

    /**
     * Reads the habit list from the stats endpoint with a 7-day window and returns each habit as a
     * Category that holds only its id, name and color.
     */
    fun allHabits(ctx: Context): List<Category> {
        val arr = get("$BASE/stats?days=7", token(ctx)).getJSONArray("habits")
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            Category(o.getLong("id"), o.optString("name"), o.optString("color", "#22d3ee"))
        }
    }

    fun calendar(ctx: Context, month: String? = null, habitId: Long? = null): CalendarMonth {
        // Joins only the filters that were given, for example month M and habit 5 give
        // "month=M&habit=5". With neither, q is empty and no "?" is added below.
        val q = listOfNotNull(month?.let { "month=$it" }, habitId?.let { "habit=$it" }).joinToString("&")
        val j = get(if (q.isEmpty()) "$BASE/calendar" else "$BASE/calendar?$q", token(ctx))
        val cells = j.getJSONArray("cells")
        return CalendarMonth(
            jy = j.optInt("jy"), jm = j.optInt("jm"),
            monthName = j.optString("month_name"), lead = j.optInt("lead"),
            streakCurrent = j.optInt("streak_current"), streakBest = j.optInt("streak_best"),
            cells = (0 until cells.length()).map {
                val c = cells.getJSONObject(it)
                CalendarCell(
                    day = c.getInt("jd"), date = c.getString("date"), weekday = c.optInt("weekday"),
                    percent = if (c.isNull("percent")) null else c.optInt("percent"),
                    done = c.optInt("done"), due = c.optInt("due"), future = c.optBoolean("future"),
                )
            })
    }

    fun report(ctx: Context, range: String): Report {
        // The range string goes into the query without encoding.
        val j = get("$BASE/report?range=$range", token(ctx))
        val arr = j.getJSONArray("habits")
        fun period(o: JSONObject): ReportPeriod {
            // Jalali bounds (from_j/to_j) when present, plain from/to otherwise.
            val from = if (o.has("from_j")) "from_j" else "from"
            // Both bounds switch together on the presence of from_j, so a label never mixes the
            // two kinds, for example "A — B".
            val to = if (o.has("from_j")) "to_j" else "to"
            return ReportPeriod(
                label = o.optString(from) + " — " + o.optString(to),
                rate = o.optInt("rate"), done = o.optInt("done"),
                due = o.optInt("due"), minutes = o.optInt("minutes"),
            )
        }
        return Report(
            range = j.optString("range"),
            current = period(j.getJSONObject("current")),
            previous = period(j.getJSONObject("previous")),
            habits = (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                ReportHabit(
                    name = o.getString("name"), color = o.optString("color", "#22d3ee"),
                    rate = o.optInt("rate"), rateDelta = o.optInt("rate_delta"),
                    minutes = o.optInt("minutes"), minutesDelta = o.optInt("minutes_delta"),
                    done = o.optInt("done"), due = o.optInt("due"),
                )
            },
        )
    }

    /**
     * Apply an offline edit to the cached day and recompute its percent,
     * done and due tallies, using the per-habit target cached at last fetch.
     * Returns the updated [Today]; the cache write is what makes it durable.
     */
    private fun applyLocally(ctx: Context, habitId: Long, action: String, value: Double?, seconds: Int?): Today {
        val cached = cachedToday(ctx)
            ?: throw ApiException(0, "No offline data yet — connect once first.")
        val json = JSONObject(cached)
        val habits = json.getJSONArray("habits")
        for (i in 0 until habits.length()) {
            val h = habits.getJSONObject(i)
            // Only the first habit with a matching id is changed. If none matches, only the
            // tallies below are recomputed.
            if (h.getLong("id") != habitId) continue
            val target = if (h.isNull("target")) null else h.optDouble("target")
            when (action) {
                "toggle" -> {
                    // A toggle flips done and sets fraction to exactly 1.0 or 0.0.
                    val next = !h.optBoolean("done")
                    h.put("done", next).put("fraction", if (next) 1.0 else 0.0)
                }
                "set" -> {
                    // A missing value counts as 0. With target 8, a value of 4 gives fraction 0.5
                    // and not done, while 10 is capped at 1.0 and done. Without a positive target,
                    // any value above 0 counts as complete.
                    val v = value ?: 0.0
                    val f = when {
                        target != null && target > 0 -> minOf(1.0, v / target)
                        v > 0 -> 1.0
                        else -> 0.0
                    }
                    h.put("value", v).put("fraction", f).put("done", f >= 1.0)
                }
                "timer" -> {
                    // Integer division drops partial minutes: 90 seconds adds 1 minute, and 59
                    // seconds adds none. With a target of 30, a total of 15 minutes gives fraction
                    // 0.5.
                    val add = (seconds ?: 0) / 60
                    val m = h.optInt("minutes") + add
                    val f = when {
                        target != null && target > 0 -> minOf(1.0, m / target)
                        m > 0 -> 1.0
                        else -> 0.0
                    }
                    h.put("minutes", m).put("fraction", f).put("done", f >= 1.0)
                }
                "skip" -> h.put("skipped", true)
                "clear" -> h.put("skipped", false).put("done", false).put("fraction", 0.0)
            }
            break
        }
        // Recompute the day's tallies over the habits not skipped.
        var percentSum = 0.0
        var due = 0
        var done = 0
        for (i in 0 until habits.length()) {
            val h = habits.getJSONObject(i)
            if (h.optBoolean("skipped")) continue
            due++
            percentSum += h.optDouble("fraction", 0.0)
            if (h.optBoolean("done")) done++
        }
        val percent = if (due > 0) (percentSum * 100.0 / due).roundToInt() else 0
        json.put("percent", percent).put("done", done).put("due", due)
        // Writes the patched day back, so a later offline today or another offline edit builds on
        // this change.
        storeToday(ctx, json)
        return stamp(ctx, parseToday(json), offline = true)
    }

    fun summary(ctx: Context): Summary {
        // Strict getters: a habit without streak or rate makes the whole call throw.
        val j = get("$BASE/summary", token(ctx))
        val arr = j.getJSONArray("habits")
        return Summary(
            bestStreak = j.optInt("best_streak"),
            habits = (0 until arr.length()).map {
                val o = arr.getJSONObject(it)
                SummaryHabit(
                    id = o.getLong("id"),
                    name = o.getString("name"),
                    color = o.optString("color", "#22d3ee"),
                    streak = o.getInt("streak"),
                    rate = o.getInt("rate"),
                )
            },
        )
    }

    /**
     * Reads the outbox at the moment of the call, so an edit queued just before appears in pending
     * and pendingIds.
     */
    private fun stamp(ctx: Context, t: Today, offline: Boolean) =
        t.copy(offline = offline, pending = pendingCount(ctx), pendingIds = pendingIds(ctx))

    /**
     * dateLabel is the nested jalali label, or "" when that object is absent. A missing is_today
     * counts as true, as in the caching checks.
     */
    private fun parseToday(json: JSONObject): Today {
        val habits = json.getJSONArray("habits")
        return Today(
            dateLabel = json.optJSONObject("jalali")?.optString("label") ?: "",
            percent = json.optInt("percent"),
            done = json.optInt("done"),
            due = json.optInt("due"),
            date = json.optString("date"),
            isToday = json.optBoolean("is_today", true),
            habits = (0 until habits.length()).map {
                val h = habits.getJSONObject(it)
                Habit(
                    id = h.getLong("id"),
                    name = h.getString("name"),
                    type = h.getString("type"),
                    unit = h.optString("unit").takeIf { u -> u.isNotEmpty() && u != "null" },
                    target = if (h.isNull("target")) null else h.optDouble("target"),
                    color = h.optString("color", "#22d3ee"),
                    done = h.optBoolean("done"),
                    skipped = h.optBoolean("skipped"),
                    fraction = h.optDouble("fraction", 0.0),
                    value = h.optDouble("value", 0.0),
                    minutes = h.optInt("minutes"),
                    streak = h.optInt("streak"),
                    flexibility = h.optString("flexibility", "flex"),
                    category = h.optString("category").takeIf { c -> c.isNotEmpty() && c != "null" },
                )
            },
        )
    }

    /**
     * Value, seconds (sent as duration_seconds) and date are added only when non-null, so a plain
     * toggle sends just the action.
     */
    private fun postLog(ctx: Context, habitId: Long, action: String, value: Double?, seconds: Int?, date: String? = null): JSONObject {
        val body = JSONObject().put("action", action)
        value?.let { body.put("value", it) }
        seconds?.let { body.put("duration_seconds", it) }
        date?.let { body.put("date", it) }
        return post("$BASE/habits/$habitId/log", body.toString(), token(ctx))
    }

    // ── HTTP ───────────────────────────────────────────────────────

    private fun get(url: String, token: String?): JSONObject {
        // A null token leaves the request without an Authorization header; post, put and delete
        // handle the token the same way.
        val req = Request.Builder().url(url)
        token?.let { req.header("Authorization", "Bearer $it") }
        return exec(req.get().build())
    }

    private fun post(url: String, body: String, token: String?): JSONObject {
        val req = Request.Builder().url(url)
        token?.let { req.header("Authorization", "Bearer $it") }
        return exec(req.post(body.toRequestBody(JSON)).build())
    }

    private fun put(url: String, body: String, token: String?): JSONObject {
        val req = Request.Builder().url(url)
        token?.let { req.header("Authorization", "Bearer $it") }
        return exec(req.put(body.toRequestBody(JSON)).build())
    }

    /**
     * The reply is parsed by exec but discarded, so callers learn only success or a thrown error.
     */
    private fun delete(url: String, token: String?) {
        val req = Request.Builder().url(url)
        token?.let { req.header("Authorization", "Bearer $it") }
        exec(req.delete().build())
    }

    private fun exec(req: Request): JSONObject {
        // header replaces any earlier value with the same name. The device's timezone id is sent
        // on every request.
        val request = req.newBuilder()
            .header("Accept", "application/json")
            .header("X-Timezone", TimeZone.getDefault().id)
            .build()
        // use() closes the response on every path, including the throw below.
        client.newCall(request).execute().use { r ->
            val text = r.body?.string().orEmpty()
            if (!r.isSuccessful) {
                // Uses the JSON "message" field as the error text. A non-JSON or message-less body
                // falls back to the status, for example "HTTP 500".
                val msg = runCatching { JSONObject(text).optString("message") }.getOrNull()
                throw ApiException(r.code, msg?.ifEmpty { null } ?: "HTTP ${r.code}")
            }
            // A successful empty reply yields an empty object, so callers using opt getters see
            // defaults rather than an error.
            return if (text.isBlank()) JSONObject() else JSONObject(text)
        }
    }
}
