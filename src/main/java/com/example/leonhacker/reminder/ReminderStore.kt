/*
 * Keeps reminders as one JSON array string in private shared preferences. save replaces the whole
 * array each time, and all parses it back field by field under the same keys, so both must change
 * together when Reminder gains or loses a field. find reads and parses the full list on every
 * call.
 */
package com.example.leonhacker.reminder

import android.content.Context
import com.example.leonhacker.data.Reminder
import org.json.JSONArray
import org.json.JSONObject

/** The phone's own copy of the reminders, so alarms ring and re-arm without the network. */
object ReminderStore {
    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences("leon_reminders", Context.MODE_PRIVATE)

    fun all(ctx: Context): List<Reminder> {
        // With nothing stored yet, the empty array gives an empty list. A malformed string or a
        // missing key makes this throw JSONException.
        val arr = JSONArray(prefs(ctx).getString("reminders", null) ?: "[]")
        return (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            val days = o.getJSONArray("days")
            // Nullable fields are stored as JSON null. isNull maps them back to Kotlin null rather
            // than reading them as text.
            Reminder(
                o.getLong("id"),
                if (o.isNull("habit_id")) null else o.getLong("habit_id"),
                if (o.isNull("habit")) null else o.getString("habit"),
                o.getString("time"),
                (0 until days.length()).map { d -> days.getInt(d) },
                if (o.isNull("message")) null else o.getString("message"),
                o.getString("kind"),
                o.getBoolean("enabled"),
            )
        }
    }

    fun save(ctx: Context, reminders: List<Reminder>) {
        val arr = JSONArray()
        reminders.forEach { r ->
            arr.put(JSONObject().put("id", r.id).put("habit_id", r.habitId ?: JSONObject.NULL)
                .put("habit", r.habitName ?: JSONObject.NULL).put("time", r.time).put("days", JSONArray(r.days))
                .put("message", r.message ?: JSONObject.NULL).put("kind", r.kind).put("enabled", r.enabled))
        }
        // apply writes to disk in the background. A read right after it still gets the new string
        // from the in-memory preferences.
        prefs(ctx).edit().putString("reminders", arr.toString()).apply()
    }

    fun find(ctx: Context, id: Long): Reminder? = all(ctx).find { it.id == id }
}
